package com.tq.env;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The lines that the engine stand-in wrote to the file ENVRELAY_LOG names, from a mark on. */
public final class EngineLog {
	private static final Path FILE = Paths.get(System.getenv("ENVRELAY_LOG"));
	private final long start;

	private EngineLog(long start) {
		this.start = start;
	}

	/** Everything the engine receives after this call is in the returned log. */
	public static EngineLog mark() {
		try {
			return new EngineLog(Files.exists(FILE) ? Files.size(FILE) : 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<String> lines() {
		List<String> lines = new ArrayList<>();
		try {
			if (Files.exists(FILE)) {
				byte[] all = Files.readAllBytes(FILE);
				String text = new String(all, (int) start, all.length - (int) start, StandardCharsets.UTF_8);
				for (String line : text.split("\n")) {
					if (!line.isEmpty()) {
						lines.add(line);
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return lines;
	}

	/** The lines that start with the given call, such as "OnLogin(". */
	public List<String> calls(String prefix) {
		List<String> found = new ArrayList<>();
		for (String line : lines()) {
			if (line.startsWith(prefix)) {
				found.add(line);
			}
		}
		return found;
	}
}
