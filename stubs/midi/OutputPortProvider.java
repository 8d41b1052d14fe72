/*
 * Stand-in for a sound device, for the run here and the tests only, never part of the program's
 * jars. These machines have no audio line, so Java Sound's own synthesizer cannot open and
 * MidiSystem.getSequencer fails. Java Sound finds this provider through its service file
 * (META-INF/services) and connects the sequencer to its MIDI output port, which takes the notes.
 */
package midi;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class OutputPortProvider extends MidiDeviceProvider {

	private static final OutputPort port = new OutputPort();

	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { OutputPort.INFO };
	}

	public MidiDevice getDevice(MidiDevice.Info info) {
		if (info != OutputPort.INFO)
			throw new IllegalArgumentException(info + " is not provided here");
		return port;
	}
}
