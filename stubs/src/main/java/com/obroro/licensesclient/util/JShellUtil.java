/*
 * Stand-in for the maker's licence client, which no registry serves: runs shell commands for
 * real.
 */
package com.obroro.licensesclient.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class JShellUtil {

    /**
     * Runs a command through the shell and waits for it to end.
     * @param command the command line
     * @return the lines it printed, standard error included
     */
    public static List<String> exec(String command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        process.waitFor();
        return lines;
    }
}
