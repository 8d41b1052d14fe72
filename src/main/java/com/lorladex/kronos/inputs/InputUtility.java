/*
 * Finds input plugins as subdirectories of the inputs folder and puts each one's input.jar onto
 * the class path, loading the jars named in its manifest Class-Path first. setupInputs loads them
 * in the order set by kronos:inputorder, followed by any other installed inputs.
 * getInstalledInputs caches the scan that hasInput reads, so it must have run before hasInput is
 * called.
 */
package com.lorladex.kronos.inputs;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.ExtensionFilenameFilter;
import com.lorladex.kronos.KronosUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class InputUtility {

    private static String[] installedInputs;

    public static String[] getInstalledInputs(){
        // Each call rescans the folder and replaces the cached array.
        installedInputs = new File("inputs").list(
                                        new ExtensionFilenameFilter("Directory"));
        return installedInputs;
    }

    private static String[] getInputs(){
        ArrayList<String> order = new ArrayList<String>();
        String inputOrder = Configuration.getConfig("kronos:inputorder",
                                                    "text,write,voice");

        // Names keep their first position and duplicates are dropped: with the order
        // "voice,text,voice" and installed text and draw, the result is voice, text, draw.
        String[] kronosInputs = inputOrder.split(",");
        for (int i=0;i<kronosInputs.length;i++){
            if (!order.contains(kronosInputs[i])){
                order.add(kronosInputs[i]);
            }
        }
        
        String[] inputs = getInstalledInputs();
        for (int i=0;i<inputs.length;i++){
            if (!order.contains(inputs[i])){
                order.add(inputs[i]);
            }
        }
        return order.toArray(new String[order.size()]);
    }

    // Loads the jar's Class-Path dependencies first, then the jar itself
    private static void loadInputJar(String filePath) throws Exception{
        File inputFile = new File(filePath);
        // A listed name with no jar on disk is skipped without error.
        if (inputFile.exists()){
            Manifest mf;
            try (JarFile jar = new JarFile(filePath)) {
                mf = jar.getManifest();
            }
            // A jar with no manifest has no Class-Path and no Main-Class.
            Attributes map = mf == null ? new Attributes() : mf.getMainAttributes();
            String jarClassPath = map.getValue(Attributes.Name.CLASS_PATH);
            String[] classPath = new String[0];
            if (jarClassPath != null){
                // Splits on single whitespace characters, so "lib/a.jar lib/b.jar" gives two
                // paths, each loaded recursively before this jar; the paths are used as given,
                // relative to the working directory.
                classPath = jarClassPath.split("[\\s]");
            }
            for (int i=0;i<classPath.length;i++){
                // A dependency already on the class path, for example one shared by two plugins,
                // is not loaded again.
                if (!KronosUtility.isInClassPath(classPath[i])){
                    loadInputJar(classPath[i]);
                }
            }
            String mainClass = map.getValue(Attributes.Name.MAIN_CLASS);
            if (!KronosUtility.isInClassPath(filePath)){
                KronosUtility.addToClassPath(filePath);
                KronosUtility.loadJar(filePath, mainClass, null);
            }
        }
    }

    public static void setupInputs(){
        String[] inputs = getInputs();
        for (int i=0;i<inputs.length;i++){
            // A failing jar is reported and the later ones still load.
            try{
                loadInputJar("inputs/" + inputs[i] + "/input.jar");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static boolean hasInput(String name){
        for (int i=0;i<installedInputs.length;i++){
            if (installedInputs[i].equals(name)){
                return true;
            }
        }
        return false;
    }

    protected static String getInputMainClass(String inputName){
        String filePath = "inputs/" + inputName + "/input.jar";
        File inputFile = new File(filePath);
        if (inputFile.exists()){
            try (JarFile jar = new JarFile(filePath)){
                Manifest mf = jar.getManifest();
                // A jar without a manifest throws here and, like a missing or unreadable jar,
                // yields null.
                Attributes map = mf.getMainAttributes();
                return map.getValue(Attributes.Name.MAIN_CLASS);
            } catch (Exception ex){
                return null;
            }
        }
        return null;
    }
}
