package com.valtavik.block;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandinServer;

/**
 * Starts the stand-in server in a temporary folder with the plug-in's jar, made from target/classes,
 * in plugins/, and types lines into it as a player would.
 */
public abstract class PluginServer {
    /** Arena A on x and z 0..4 with its floor at y 63 and hologram at 8.5 68 8.5; Steve (op) ends off it. */
    static final String[] ARENA = {"join Steve op", "Steve /bp create A", "Steve /bp setpos1 A", "Steve move 4.5 64 4.5",
            "Steve /bp setpos2 A", "Steve move 8.5 64 8.5", "Steve /bp setholo A"};

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandinServer server;
    File data;

    @Before
    public void start() throws IOException {
        File plugins = tmp.newFolder("plugins");
        data = new File(plugins, "BlockParty");
        Path classes = new File("target/classes").toPath();
        try (ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(plugins, "BlockParty.jar")));
             Stream<Path> files = Files.walk(classes)) {
            for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                jar.putNextEntry(new ZipEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, jar);
            }
        }
        server = new StandinServer(tmp.getRoot(), new PrintStream(output, true, "UTF-8"));
        server.enablePlugins();
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        output.reset();
        for (String line : lines) server.execute(line);
        String printed = new String(output.toByteArray(), StandardCharsets.UTF_8);
        if (printed.contains("error: ")) throw new AssertionError(printed);
        return printed;
    }

    String file(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    void write(String name, String text) throws IOException {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Arena A with difficulty "solo", whose one block is always the target: 3 s, then 2 s, then 1 s. */
    void soloArena() throws IOException {
        write("difficulties.yml", "difficulties:\n  solo:\n    display_name: 单色\n    start_time: 3\n    reduction: 1\n"
                + "    min_time: 1\n    blocks: ['WOOL:14']\n");
        run(ARENA);
        run("Steve /bp reload", "Steve /bp setdiff A solo");
    }

    /** Floor blocks of A, each as MATERIAL:DATA. */
    List<String> floor() {
        return Stream.of(run("block 0 63 0", "block 4 63 4", "block 2 63 3").split("\n")).collect(Collectors.toList());
    }
}
