package com.ibm.clpplus.ida;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * The log of the analytics tasks: a file named by the system property ida.cli.log (by default
 * idacli.log in the temporary folder), appended to.
 */
public class IdaCliLogger {

	private static final String LS = System.lineSeparator();

	private final Path file = Paths.get(System.getProperty("ida.cli.log",
			Paths.get(System.getProperty("java.io.tmpdir"), "idacli.log").toString()));

	public void logMessage(Object message) {
		write(message + LS);
	}

	/** option "linebreakafter" adds an empty line after message; any other option is its title. */
	public void logMessage(Object message, String option) {
		if ("linebreakafter".equals(option))
			write(message + LS + LS);
		else
			write(option + LS + message + LS);
	}

	private void write(String text) {
		try {
			Files.writeString(file, text, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
