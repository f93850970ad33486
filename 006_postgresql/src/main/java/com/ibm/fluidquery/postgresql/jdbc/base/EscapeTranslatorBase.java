package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Turns the JDBC escapes of a SparkSQL statement ({fn ...}, {d ...}, {call ...}, ...) into the
 * server's SQL.
 */
public abstract class EscapeTranslatorBase {
	public BaseExceptions exceptions = BaseExceptions.DEFAULT;

	/** 1 when an escape of the type stays as it is, 2 when it is translated. */
	public abstract int getTranslationNeeded(int escapeType);

	public abstract String translateCallEscape(CallEscape escape) throws SQLException;

	public abstract String translateFunctionEscape(FunctionEscape escape) throws SQLException;

	public abstract String translateTimestampEscape(DateTimeEscape escape) throws SQLException;

	public abstract String translateEscapeEscape(LikeEscapeClause escape) throws SQLException;

	public abstract boolean supportBraceAsCommentSymbol();
}
