/*
 * Stand-in for a sound device: a MIDI output port whose receivers take the notes and count them,
 * without playing a sound. See OutputPortProvider.
 */
package midi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

public class OutputPort implements MidiDevice {

	static final MidiDevice.Info INFO = new MidiDevice.Info("Output port", "stubs",
			"A MIDI output port that takes the notes and plays nothing", "1.0") {
	};

	/** The notes that were started on this port since the program began. */
	public static final AtomicInteger notesPlayed = new AtomicInteger();

	private final List<Receiver> receivers = Collections.synchronizedList(new ArrayList<Receiver>());
	private boolean open;

	public MidiDevice.Info getDeviceInfo() {
		return INFO;
	}

	public void open() {
		open = true;
	}

	public void close() {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	public long getMicrosecondPosition() {
		return -1;
	}

	public int getMaxReceivers() {
		return -1;
	}

	public int getMaxTransmitters() {
		return 0;
	}

	public Receiver getReceiver() {
		Receiver receiver = new Receiver() {
			public void send(MidiMessage message, long timeStamp) {
				// A note on with velocity 0 is a note off.
				if (message instanceof ShortMessage
						&& ((ShortMessage) message).getCommand() == ShortMessage.NOTE_ON
						&& ((ShortMessage) message).getData2() > 0)
					notesPlayed.incrementAndGet();
			}

			public void close() {
				receivers.remove(this);
			}
		};
		receivers.add(receiver);
		return receiver;
	}

	public List<Receiver> getReceivers() {
		return new ArrayList<Receiver>(receivers);
	}

	public Transmitter getTransmitter() throws MidiUnavailableException {
		throw new MidiUnavailableException("An output port has no transmitter");
	}

	public List<Transmitter> getTransmitters() {
		return new ArrayList<Transmitter>();
	}
}
