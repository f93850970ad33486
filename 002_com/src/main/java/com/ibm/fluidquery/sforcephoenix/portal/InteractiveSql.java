/*
 * Runs a line-based interactive SQL console. main picks the input (a script file named by the
 * first argument, else standard input), opens a DatabaseSession and hands it to runCommands.
 * runCommands reads lines with readInput, resolves the first word through lookupCommand and
 * dispatches to session methods. A line whose first word matches no command is SQL: readStatement
 * gathers it up to a trailing semicolon, and it is executed and timed. Output goes through
 * printLine, printError and printException, which tag a first line with the tool prefix and later
 * lines with a bar-led continuation prefix.
 */
package com.ibm.fluidquery.sforcephoenix.portal;

import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionFactory;
import com.ibm.fluidquery.phoenix.api.core.OutputUtils;
import com.ibm.fluidquery.sforcephoenix.api.PhoenixDriver;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

public class InteractiveSql {
	/**
	 * Derived in the constructor from the driver's string form; used both for the URL prefix and
	 * in the HELP text.
	 */
	final String productName;
	final String urlPrefix;
	static final String TOOL_NAME = "ISQL";
	static final String PROMPT = TOOL_NAME + "> ";
	static final String CONTINUATION_PROMPT = "More" + StringUtils.repeat(TOOL_NAME.length() - 5, '>') + ' ';
	static final String MESSAGE_PREFIX = TOOL_NAME + ": ";
	static final String CONTINUATION_PREFIX = '|' + StringUtils.repeat(MESSAGE_PREFIX.length() - 1, ' ');

	/**
	 * Changed by MAXROWS but handed to the session only when CONNECT runs, so a new value applies
	 * to later connections.
	 */
	private int maxRows = 100;
	/**
	 * Package-visible so the streams can be replaced; main swaps input for the script file when
	 * one is named.
	 */
	InputStream input = System.in;
	PrintStream out = System.out;
	PrintStream err = System.err;

	public InteractiveSql(PhoenixDriver driver) {
		productName = ConnectionFactory.extractName(driver.toString(), "Driver");
		urlPrefix = "jdbc:datadirect:" + productName.toLowerCase() + ':';
	}

	public void main(String[] args) {
		// A script that cannot be opened prints an error and returns before any session is
		// created.
		if (args.length > 0) {
			File file = new File(args[0]);
			try {
				input = new FileInputStream(file);
			} catch (FileNotFoundException ex) {
				printError("Input script \"" + file + "\" could not be read because: " + ex.getMessage(), true);
				return;
			}
		}
		printLine("Acme Example Interactive SQL (JDBC)", true);
		printLine(
				"Copyright (c) 2020 Acme Example Ltd. and/or its subsidiaries or affiliates. All Rights Reserved.",
				false);
		try (final DatabaseSession session = new DatabaseSession(this)) {
			runCommands(session);
			// Reached only when runCommands returns at end of input; standard input is left open.
			if (input != System.in) {
				input.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace(err);
		} catch (SQLException ex) {
			ex.printStackTrace(err);
		}
	}

	void runCommands(final DatabaseSession session) {
		while (true) {
			// readInput returns null only at end of input with nothing buffered, which ends the
			// loop.
			final String line = readInput(PROMPT);
			if (line == null) {
				return;
			}
			final String trimmed = line.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			final String[] parts = StringUtils.split(trimmed, ' ');
			final String operand = parts.length > 1 ? parts[1] : null;
			String commandString = parts[0];
			// True for S, SH, SHO and SHOW; the second word is joined with an underscore, so "show
			// tables" becomes "show_tables", which lookupCommand uppercases to SHOW_TABLES, and a
			// third word becomes the optional argument.
			if ((parts.length > 1) && "SHOW".startsWith(parts[0].toUpperCase())) {
				commandString += '_' + parts[1];
			}
			switch (lookupCommand(commandString)) {
			case AUTOCOMMIT:
				session.setAutoCommit(operand);
				break;
			case COMMENT:
				break;
			case COMMIT:
				session.commit();
				break;
			case CONNECT:
				session.connect(urlPrefix, operand, maxRows);
				break;
			case DISCONNECT:
				session.disconnect();
				break;
			case EXIT:
			case QUIT:
				printLine("Goodbye", true);
				// EXIT and QUIT end the JVM here, so control never returns to main.
				System.exit(0);
				break;
			case HELP:
				printLine("Commands available:", true);
				for (final Command command : Command.values()) {
					// SHOW_TABLES prints as "SHOW TABLES [schemaname] - Show a list of tables";
					// the '&' in the CONNECT text becomes the lowercased product name.
					printLine(command.help.replace("$", command.name().replace('_', ' '))
							.replace("&", productName.toLowerCase()), false);
				}
				break;
			case MAXROWS:
				try {
					// No operand resets to 100, a negative count clamps to 0 ("-5" gives 0), and
					// non-numeric text keeps the previous value and skips the confirmation.
					maxRows = operand == null ? 100 : Math.max(0, Integer.parseInt(operand));
				} catch (NumberFormatException ex) {
					printError("Invalid row count \"" + operand + '"', true);
					break;
				}
				printLine("Maximum rows " + maxRows, true);
				break;
			case PASSWORD:
				session.setPassword(operand);
				break;
			case ROLLBACK:
				session.rollback();
				break;
			case SHOW_SCHEMAS:
				session.showSchemas(parts.length > 2 ? parts[2] : null);
				break;
			case SHOW_TABLES:
				session.showTables(parts.length > 2 ? parts[2] : null);
				break;
			case SHOW_COLUMNS:
				session.showColumns(parts.length > 2 ? parts[2] : null);
				break;
			case SQL:
				// The trimmed command line is the first fragment; readStatement may consume
				// further lines.
				final String sql = readStatement(trimmed);
				final long start = System.currentTimeMillis();
				// Time covers only execute, not input reading, and is printed only when execute
				// returns true.
				if (session.execute(sql, true)) {
					final long millis = System.currentTimeMillis() - start;
					printLine("Elapsed time = " + OutputUtils.formatElapsed(millis), true);
				}
				break;
			case USER:
				session.setUser(operand);
				break;
			default:
				printError("Command not implemented", true);
				break;
			}
		}
	}

	void printLine(String s, boolean newLine) {
		// Flushing the error stream first keeps earlier error text ahead of this message on a
		// shared console.
		err.flush();
		out.print(newLine ? MESSAGE_PREFIX : CONTINUATION_PREFIX);
		out.println(s);
		out.flush();
	}

	PrintStream getOut() {
		return out;
	}

	void printError(String s, boolean newLine) {
		out.flush();
		err.print(newLine ? MESSAGE_PREFIX : CONTINUATION_PREFIX);
		err.println(s);
		err.flush();
		// Each error is followed by a one-second pause; an interrupt during it restores the
		// thread's interrupt flag instead of throwing.
		sleepMillis(1000);
	}

	/** Prints an exception, giving as much detail as possible. */
	void printException(Exception ex) {
		getOut().flush();
		String line;
		try (final StringWriter stringWriter = new StringWriter();) {
			final PrintWriter printWriter = new PrintWriter(stringWriter, true);
			ex.printStackTrace(printWriter);
			// Normalising the platform line separator to "\n" lets the split below work on any OS;
			// if closing the writer fails, the message alone is printed.
			line = stringWriter.toString().replace(System.getProperty("line.separator"), "\n");
		} catch (IOException ioe) {
			line = ex.getMessage();
		}
		final String[] lines = StringUtils.split(line, '\n');
		err.println(MESSAGE_PREFIX + lines[0]);
		for (int i = 1; i < lines.length; i++) {
			err.println(CONTINUATION_PREFIX + lines[i]);
		}
		err.flush();
		sleepMillis(1000);
	}

	private static void sleepMillis(int i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	void printResultSet(ResultSet r) throws SQLException {
		OutputUtils.printResultSet(getOut(), r, false, '|');
	}

	String readStatement(String sql) {
		while (true) {
			// "SELECT 1" followed by "FROM t;" yields "SELECT 1 FROM t"; at end of input the
			// gathered text is returned without needing a semicolon.
			if (sql.endsWith(";")) {
				return sql.substring(0, sql.length() - 1).trim();
			}
			final String line = readInput(CONTINUATION_PROMPT);
			if (line == null) {
				return sql;
			}
			sql += (' ' + line.trim());
		}
	}

	String readInput(@SuppressWarnings("hiding") String prompt) {
		getOut().print(prompt);
		getOut().flush();
		final StringBuilder sb = new StringBuilder();
		while (true) {
			int c;
			try {
				c = input.read();
			} catch (IOException e) {
				c = -1;
			}
			// When reading a script, each character is echoed so the output shows the commands as
			// if typed.
			if ((input != System.in) && (c != -1)) {
				out.print((char) c);
			}
			// A '\n' before any text is skipped, so with "\r\n" endings the '\r' ends the line and
			// the next call discards the '\n'.
			if (c == '\n' && sb.length() == 0) {
				continue;
			}
			if (c == -1 && sb.length() == 0) {
				return null;
			}
			if ((c == '\r') || (c == '\n') || (c == -1)) {
				return sb.toString();
			}
			sb.append((char) c);
		}
	}

	Command lookupCommand(String s) {
		Command candidate = null;

		int spaceIndex = s.indexOf(' ');
		if (spaceIndex == -1) {
			s = s.toUpperCase();
		} else {
			s = s.substring(0, spaceIndex).toUpperCase();
		}

		// "?" and anything starting with '#' are resolved before prefix matching.
		if (s.equals("?")) {
			return Command.HELP;
		} else if (s.startsWith("#")) {
			return Command.COMMENT;
		}

		int count = 0;
		final StringBuilder matchList = new StringBuilder();
		// SQL and COMMENT are never matched by prefix; a word that prefixes exactly one name
		// selects it, as "MAX" selects MAXROWS.
		for (final Command possibleCommand : Command.values()) {
			if (possibleCommand == Command.SQL) {
				continue;
			}
			if (possibleCommand == Command.COMMENT) {
				continue;
			}
			if (possibleCommand.name().startsWith(s)) {
				candidate = possibleCommand;
				if (count > 0) {
					matchList.append('|');
				}
				matchList.append(possibleCommand.name());
				count++;
			}
		}

		// No match means SQL, so any statement whose first word prefixes no command goes to the
		// database.
		if (count == 0) {
			return Command.SQL;
		}
		// "CO" matches COMMIT and CONNECT, giving "COMMIT or CONNECT"; "S" gives "SHOW_SCHEMAS,
		// SHOW_TABLES, or SHOW_COLUMNS"; returning COMMENT makes runCommands do nothing.
		if (count > 1) {
			String matches = matchList.toString();
			if (count == 2) {
				matches = matches.replace("|", " or ");
			} else {
				int pos = matches.lastIndexOf('|');
				matches = matches.substring(0, pos) + ", or " + matches.substring(pos + 1);
				matches = matches.replace("|", ", ");
			}
			printError("Ambiguous command. Did you mean " + matches + '?', true);
			printError("Type HELP for command list", false);
			return Command.COMMENT;
		}
		return candidate;
	}

	/**
	 * Declaration order is the HELP listing order; in help text '$' stands for the command name
	 * and '&' for the product name.
	 */
	enum Command {
		AUTOCOMMIT("$ - Set AUTOCOMMIT ON|OFF"),
		COMMIT("$ - Commit transation"),
		CONNECT("$ <string> - Provide connection string; assumed to start with \"jdbc:datadirect:&:\""),
		DISCONNECT("$ - Disconnect"),
		EXIT("$ - Quit"),
		HELP("$ - This text"),
		MAXROWS("$ [count] - Set maximum rows for query; default is 100"),
		SHOW_SCHEMAS("$ - Show a list of schemas"),
		SHOW_TABLES("$ [schemaname] - Show a list of tables"),
		SHOW_COLUMNS("$ [tablename] - Show a summary of columns"),
		PASSWORD("$ <password> - Set password"),
		QUIT("$ - Quit"),
		ROLLBACK("$ - Roll back transaction"),
		USER("$ <username> - Set user name"),
		SQL("End SQL Statements with a semi-colon ';'"),
		COMMENT("Comment lines start with a hash '#'");

		private final String help;

		private Command(String help) {
			this.help = help;
		}
	}
}
