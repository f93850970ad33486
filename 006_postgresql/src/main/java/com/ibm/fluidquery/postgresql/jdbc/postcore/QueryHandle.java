package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.jdbc.base.LobValue;
import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionImpl;
import com.ibm.fluidquery.postgresql.jdbc.base.AbstractColumnCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.ResultArrayCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.SizedInputStream;
import com.ibm.fluidquery.postgresql.jdbc.base.ParameterValue;
import com.ibm.fluidquery.postgresql.jdbc.base.FieldDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.CachedRow;
import com.ibm.fluidquery.postgresql.jdbc.base.SqlQuery;
import com.ibm.fluidquery.postgresql.jdbc.base.WarningQueue;
import com.ibm.fluidquery.postgresql.jdbc.base.ExecutionOptions;
import com.ibm.fluidquery.postgresql.jdbc.base.PgBatchUpdateException;
import com.ibm.fluidquery.postgresql.jdbc.postcore.copy.CopyBulkWriter;
import com.ibm.fluidquery.postgresql.jdbc.postcore.copy.CopyCommand;
import com.ibm.fluidquery.postgresql.jdbc.postcore.copy.CopyInFile;
import com.ibm.fluidquery.postgresql.jdbc.postcore.copy.CopyOperation;
import com.ibm.fluidquery.postgresql.jdbc.postcore.copy.CopyOutFile;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.MessageSender;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.PgSession;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.QueryMode;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler;
import com.ibm.fluidquery.postgresql.util.StringAccess;
import com.ibm.fluidquery.postgresql.util.ObjectList;

import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Statement handle that talks to the server over the PostgreSQL simple and
 * extended query protocols.
 */
public class QueryHandle extends BaseStatement {
	private static String footprint = "$Revision: #24 $";

	protected AbstractPostgresConnection connection;

	PgSession protocolSession;

	protected ResponseHandler messageChannel;

	public String statementName;

	public List<String> preparedNames;

	private boolean parsed;

	private boolean parseComplete;

	public boolean useFunctionCall;

	public String cursorName;

	public int state;

	private boolean rowsReceived;

	private boolean hasBinaryParams;

	private int updateCount;

	public ColumnDescriptor[] fieldInfo;

	private byte[] paramTypes;

	private byte[] paramTypesBinary;

	protected int[] batchResults;

	private int paramCount = -1;

	private ExecutionOptions resultTuple;

	BinaryCodec[][] resultValues;

	boolean hasReturning = false;

	boolean useServerPrepared = false;

	boolean prepareNow = false;

	boolean batchPrepared = false;

	int executeCount = 0;

	boolean binaryTransfer = false;

	CachedRow cachedParams;

	boolean prepareStarted = false;

	private boolean copying = false;

	private static final char QUOTE = '\'';

	private StringBuilder sqlBuilder = new StringBuilder();

	boolean[] describedFlags;

	static final int STATE_SUSPENDED = 2;

	static final int STATE_IDLE = 0;

	static final int STATE_DONE = 0x1;

	protected QueryHandle(AbstractPostgresConnection pgConnection) {
		connection = pgConnection;
		protocolSession = pgConnection.queryExecutor;
		state = STATE_DONE;

		if (this.isServerPrepareActive()) {
			binaryTransfer = true;
		}
		this.preparedNames = new ArrayList<String>();
	}

	protected boolean isPrepareEnabled() {
		return connection.supportsPrepareThreshold()
				&& connection.getEnablePrepareThreshold();
	}

	protected boolean isServerPrepareActive() {
		return this.isPrepareEnabled()
				&& (connection.getPrepareThreshold() > 1 || connection
						.getPrepareThreshold() == 0);
	}

	@Override
	public void initialize(ConnectionImpl conn, WarningQueue warnings) {
		super.initialize(conn, warnings);
		messageChannel = new ResponseHandler(protocolSession, warnings);
	}

	boolean[] allocateDescribedFlags(int count) {
		this.describedFlags = new boolean[count];
		return describedFlags;
	}

	private void sendExecute(CachedRow cached)
			throws SQLException {
		if (currentQuery.isMultiStatement() == true) {
			this.sendPreparedBatch(cached);
		} else {
			this.sendParseAndSync();
		}
		messageChannel.claimInput();
		processMessages(cached);
	}

	private void sendPreparedBatch(CachedRow cached)
			throws SQLException {
		List<String> batchStatements = currentQuery.getStatements();
		int batchSize = batchStatements.size();
		List<ObjectList> batchParameters = null;
		ObjectList currentArgs = null;
		if (this.parameterRows != null) {
			batchParameters = currentQuery.splitParameters(cached);
		}
		List<byte[]> sendBatchStatements = new ArrayList<byte[]>();

		for (int i = 0; i < batchSize; i++) {
			String batchStatement = batchStatements.get(i);

			SqlQuery query = new SqlQuery(batchStatement,
					this.commandKind(batchStatement), this.context.sqlMode,
					this.escapeMode, this.connection.exceptions);

			if (batchParameters != null && !batchParameters.isEmpty())
				currentArgs = batchParameters.get(i);
			MessageSender messageBuilder = sendParseMessage(batchStatement,
					query, currentArgs);

			messageBuilder.closeMessage();
			sendBatchStatements.add(messageBuilder.toByteArray());
			this.preparedNames.add(this.statementName);
		}

		MessageSender messageBuilder = this.messageChannel
				.startMessageDefault('\u0001');
		for (int i = 0; i < sendBatchStatements.size(); i++) {
			messageBuilder.writeBytes(sendBatchStatements.get(i), 0,
					sendBatchStatements.get(i).length);
		}
		messageBuilder.finishWith('S');
	}

	private void sendParseAndSync()
			throws SQLException {
		MessageSender messageBuilder = this.sendParseMessage(this.buildQueryText(),
				currentQuery, parameterRows);
		messageBuilder.nextMessage('S');
	}

	private MessageSender sendParseMessage(String arg,
			SqlQuery sql, ObjectList params)
			throws SQLException {
		this.statementName = "PS" + connection.nextUniqueId();
		// Send Parse
		MessageSender messageBuilder = this.messageChannel
				.startMessageDefault('P');
		messageBuilder.writeString(this.statementName);
		messageBuilder.writeString(arg);
		if (sql.getType() == 3) {
			this.sendParamTypes(messageBuilder, sql.getParameterCount(), params);
		} else {
			messageBuilder.writeShort(0);
		}
		messageBuilder.nextMessage('D');
		messageBuilder.writeByte((byte) 'S');
		messageBuilder.writeString(this.statementName);
		return messageBuilder;
	}

	private void sendBindParams(MessageSender messageBuilder)
			throws SQLException {
		sendParamTypes(messageBuilder, currentQuery.getParameterCount(),
				this.parameterRows);
	}

	private void sendParamTypes(MessageSender messageBuilder,
			int paramCount, ObjectList params)
			throws SQLException {
		int i = 0;
		if (this.useFunctionCall == true) {
			i++;
			messageBuilder.writeShort(paramCount - 1);
			this.hasBinaryParams = true;
		} else {
			messageBuilder.writeShort(paramCount);
		}

		if (params == null) {
			for (; i < paramCount; i++) {
				messageBuilder.writeInt(0);
			}
		} else {
			CachedRow cached = (CachedRow) params.get(0);
			for (; i < paramCount; i++) {
				boolean setFromBind = false;
				boolean forceBinary = false;
				if (cached.inputValues[i] != null) {
					setFromBind = true;
				}
				if (cached.outputValues[i] != null) {
					forceBinary = true;
					this.hasBinaryParams = true;
				}

				if (forceBinary == true && setFromBind == false) {
					messageBuilder.writeInt(2278);
					continue;
				}

				FieldDescriptor field = cached.getField(i);
				int oid = 0;
				if (field != null) {
					oid = field.oid;
				} else {
					if (this.isPrepareEnabled() == true
							&& this.useServerPrepared == true
							|| connection.useParamBindingsAsHints == true) {
						oid = AbstractPostgresConnection.sqlTypeToOid(
								cached.inputValues[i].sqlType,
								this.binaryTransfer);
					}
				}
				messageBuilder.writeInt(oid);
			}
		}
	}

	@Override
	public void bindParameters(CachedRow cached)
			throws SQLException {
		if (currentQuery.isMultiStatement() == true && this.useFunctionCall == true) {
			throw context.exceptions.create(7031,
					new String[]{"for calling User Defined Functions"});
		}

		this.hasReturning = this.returnGeneratedKeys || this.generatedColumnNames != null;
		this.parsed = true;

		int paramPos = 0;
		if (this.useFunctionCall == true) {
			currentQuery.setParameterName(paramPos, "");
			paramPos++;
		}

		// Name the placeholders $1, $2, ... (numbering restarts for each statement of a multi-statement query).

		int inputCount = currentQuery.getParameterCount();

		if (currentQuery.isMultiStatement() == true) {
			List<Integer> run_types = currentQuery.getParameterCounts();
			while (paramPos < inputCount) {
				for (int k = 0; k < run_types.size(); k++) {
					for (int count = 1; count <= run_types.get(k); count++) {
						currentQuery.setParameterName(paramPos, "$" + count);
						paramPos++;
					}
				}
			}
		} else {
			int pos = 1;
			for (; paramPos < inputCount; paramPos++) {
				currentQuery.setParameterName(paramPos, "$" + pos++);
			}

		}
		if (this.isPrepareEnabled())
			this.cachedParams = cached;

		if (currentQuery.getType() == 3) {
			return;
		}

		// for prepare this will be parsed later
		if (!this.isPrepareEnabled()) {
			this.sendExecute(cached);
		}
	}

	@Override
	public void execute()
			throws SQLException {
		this.state = STATE_IDLE;

		String fastTest = getActiveQuery().getSql().trim();
		String copyTo = null;
		CopyCommand.CopyParams copyCmd = null;
		if (fastTest.toUpperCase().startsWith("COPY")) {
			try {
				copyCmd = CopyCommand.parse(fastTest);
			} catch (ParseException e) {
				throw context.exceptions.create(7025,
						new String[]{fastTest, e.getMessage()});
			}
			copyTo = copyCmd.getTarget();
		}

		if (copyTo != null && copyTo.length() > 0) {
			this.copying = true;
			CopyOperation copyOper = null;
			String copyDirection = copyCmd.getDirection();
			if (copyDirection == null) {
				throw context.exceptions.create(7024,
						new String[]{copyDirection});
			}

			if (copyDirection.equals("STDIN")) {
				copyOper = new CopyInFile(connection, copyCmd);
			} else if (copyDirection.equals("STDOUT")) {
				copyOper = new CopyOutFile(connection, copyCmd);
			}
			copyOper.transferData(messageChannel);
			updateCount = copyOper.getUpdateCount();
		} else {
			this.copying = false;
			this.batchResults = null;
			if (this.isPrepareEnabled()) {
				this.prepareStarted = true;
			}
			this.hasReturning = this.returnGeneratedKeys || this.generatedColumnNames != null;
			if (this.parsed == true) {

				if (this.isServerPrepareActive() == true
						&& this.batchPrepared == false) {
					this.sendPreparedQuery();
				} else {
					if (this.parseComplete == false) {
						this.sendExecute((CachedRow) this.parameterRows.get(0));
					}
					this.state = STATE_IDLE;
					this.sendExecuteCached();
				}
			} else {
				this.sendSimpleQuery();
			}
			this.rowsReceived = false;
			messageChannel.claimInput();
		}
	}

	private void sendSimpleQuery()
			throws SQLException {
		if (fetchSize > 0 && !currentQuery.isMultiStatement()) {
			this.useServerPrepared = true;
			this.sendStatements(false);
		} else {
			messageChannel.startMessageDefault('Q').writeString(this.buildQueryText());
		}
	}

	private void sendPreparedQuery()
			throws SQLException {
		int prepareThreshold = connection.getPrepareThreshold();

		this.cachedParams = (CachedRow) this.parameterRows.get(0);

		this.useServerPrepared = true;
		this.state = STATE_IDLE;
		if (prepareThreshold > 1) {
			this.executeCount++;
		}
		if (prepareThreshold == 0
				|| this.executeCount < prepareThreshold) {
			this.sendStatements(false);
		} else {
			if (this.executeCount == prepareThreshold) {
				this.prepareNow = true;
				this.sendStatements(true);
			} else {
				this.useServerPrepared = false;
				this.sendExecuteCached();
			}
		}
	}

	private void sendStatements(boolean addToList)
			throws SQLException {
		if (currentQuery.isMultiStatement()) {
			sendBatchStatements(addToList);
		} else {
			sendSingleStatement(addToList);
		}
	}

	private void sendBatchStatements(boolean addToList)
			throws SQLException {
		List<String> batchStatements = currentQuery.getStatements();
		List<ObjectList> batchArgList = currentQuery.splitParameters((CachedRow) this.parameterRows.get(0));

		List<byte[]> sendBatchStatements = new ArrayList<byte[]>();

		for (int i = 0; i < batchStatements.size(); i++) {
			this.statementName = newStatementName(addToList);
			String query = appendReturning(batchStatements.get(i));
			ObjectList currentArgs = batchArgList.isEmpty()
					|| batchArgList.get(i) == null ? null : batchArgList.get(i);
			MessageSender messageBuilder = sendBindExecute(this.statementName,
					query, currentArgs);
			messageBuilder.closeMessage();
			sendBatchStatements.add(messageBuilder.toByteArray());
			if (addToList)
				this.preparedNames.add(this.statementName);
		}

		MessageSender messageBuilder = this.messageChannel
				.startMessageDefault('\u0001');
		for (int i = 0; i < sendBatchStatements.size(); i++) {
			messageBuilder.writeBytes(sendBatchStatements.get(i), 0,
					sendBatchStatements.get(i).length);
		}
		messageBuilder.finishWith('S');
	}

	private void sendSingleStatement(boolean isPGSession)
			throws SQLException {
		this.statementName = newStatementName(isPGSession);
		MessageSender builder = this.sendBindExecute(this.statementName,
				this.buildQueryText(), parameterRows);
		builder.nextMessage('S');
	}

	private MessageSender sendBindExecute(String stmtName, String query,
			ObjectList params)
			throws SQLException {
		/* Parse and bind statement */
		MessageSender messageBuilder;
		if (null == stmtName || stmtName.startsWith("I")) {
			messageBuilder = this.messageChannel.startMessage('P', true);
		} else {
			messageBuilder = this.messageChannel.startMessage('P', false);
		}

		if (null == stmtName) {
			messageBuilder.writeShort(0);
		} else {
			messageBuilder.writeString(stmtName);
		}
		messageBuilder.writeString(query);
		this.sendParamTypes(messageBuilder,
				null == params ? 0 : ((CachedRow) params.get(0)).inputValues.length,
				params);
		messageBuilder.nextMessage('B');
		messageBuilder.writeEmptyString();
		if (null == stmtName || stmtName.startsWith("I")) {
			messageBuilder.writeEmptyString();
		} else {
			messageBuilder.writeString(stmtName);
		}
		if (null == params) {
			messageBuilder.writeInt(0);
		} else {
			this.sendBindValues(messageBuilder, (CachedRow) params.get(0));
		}

		this.sendResultFormats(messageBuilder);

		/* Describe portal */

		messageBuilder.nextMessage('D');
		messageBuilder.writeByte((byte) 'P');
		messageBuilder.writeEmptyString();

		/* Execute portal */

		this.sendExecuteEnd(messageBuilder);
		return messageBuilder;
	}

	private String newStatementName(boolean isPGSession) {
		return isPGSession ? "PS" + connection.nextUniqueId() : "I";
	}

	private void sendExecuteCached()
			throws SQLException {
		if (currentQuery.isMultiStatement() == true) {
			this.sendExecuteBatchCached();
		} else {
			this.sendExecuteSingleCached();
		}
	}

	private void sendExecuteBatchCached()
			throws SQLException {
		MessageSender messageBuilder = null;
		int batchSize = this.preparedNames.size();
		List<ObjectList> batchArgList = currentQuery.splitParameters((CachedRow) this.parameterRows.get(0));
		List<byte[]> sendBatchStatements = new ArrayList<byte[]>();
		for (int i = 0; i < batchSize; i++) {
			CachedRow cached = null;
			if (!batchArgList.isEmpty() && batchArgList.get(i) != null) {
				cached = (CachedRow) batchArgList.get(i)
						.elementAt(0);
			}
			messageBuilder = this.sendExecuteCachedBind(
					this.preparedNames.get(i), cached);
			messageBuilder.closeMessage();
			sendBatchStatements.add(messageBuilder.toByteArray());
		}
		messageBuilder = this.messageChannel.startMessageDefault('\u0001');
		for (int i = 0; i < sendBatchStatements.size(); i++) {
			messageBuilder.writeBytes(sendBatchStatements.get(i), 0,
					sendBatchStatements.get(i).length);
		}
		messageBuilder.finishWith('S');
	}

	private void sendExecuteSingleCached()
			throws SQLException {
		MessageSender builder = this.sendExecuteCachedBind(this.statementName,
				(CachedRow) this.parameterRows.get(0));
		builder.nextMessage('S');
	}

	private MessageSender sendExecuteCachedBind(String queryName,
			CachedRow params)
			throws SQLException {
		/* (re)bind portal */
		MessageSender messageBuilder;
		messageBuilder = this.messageChannel.startMessageDefault('B');
		messageBuilder.writeEmptyString();
		messageBuilder.writeString(queryName);
		this.sendBindValues(messageBuilder, params);
		this.sendResultFormats(messageBuilder);
		this.sendExecuteEnd(messageBuilder);
		return messageBuilder;

	}

	private void sendResultFormats(MessageSender messageBuilder)
			throws SQLException {
		if (this.fieldInfo != null && this.useServerPrepared == false) {
			int fieldCount = this.fieldInfo.length;
			if (this.paramTypes == null) {
				/*
				 * Two bytes per column; the low byte carries the column's format code.
				 */
				this.paramTypes = new byte[fieldCount * 2];
				for (int i = 0; i < fieldCount; i++) {
					this.paramTypes[(i * 2) + 1] = (byte) this.fieldInfo[i].formatCode;
				}
			}

			messageBuilder.writeShort(fieldCount);
			messageBuilder.writeBytes(this.paramTypes, 0,
					this.paramTypes.length);
		} else
			messageBuilder.writeZeroShort();
	}

	private void sendExecuteEnd(MessageSender messageBuilder)
			throws SQLException {
		/* Execute portal */
		messageBuilder.nextMessage('E');
		messageBuilder.writeEmptyString();
		messageBuilder.writeInt(this.fetchSize);
	}

	@Override
	public int getFetchStatus()
			throws SQLException {
		if (this.state == STATE_DONE) {
			return 1;
		}
		if (this.copying) {
			this.state = STATE_DONE;
			return 3;
		}
		if (this.batchResults == null) {
			CachedRow cached = null;
			if (this.parameterRows != null) {
				cached = (CachedRow) this.parameterRows.get(0);
			}
			processMessages(cached);
			if (this.state == STATE_DONE) {
				return 1;
			}

			while (hasReturning == true && this.state == STATE_SUSPENDED) {
				this.processMessages(cached);
			}

			int state = this.state;

			if (messageChannel.peekByte() == 'Z') {
				messageChannel.readMessage();
				messageChannel.finishTransaction();
				this.state = STATE_DONE;
			}

			return state;
		} else
			return 3;
	}

	@Override
	public ExecutionOptions getReturnedRows(
			ExecutionOptions tuple)
			throws SQLException {

		/*
		 * Parse and describe the statement on the first request for result
		 * metadata.
		 */
		if (this.isPrepareEnabled() && this.parsed == true
				&& this.prepareStarted == false) {
			this.prepareStarted = true;
			if (this.isServerPrepareActive() == true) {
				MessageSender messageBuilder = this.messageChannel
						.startMessage('P', true);
				messageBuilder.writeEmptyString();
				messageBuilder.writeString(this.buildQueryText());
				messageBuilder.writeZeroShort();
				messageBuilder.nextMessage('D');
				messageBuilder.writeByte((byte) 'S');
				messageBuilder.writeEmptyString();
				messageBuilder.nextMessage('S');

				this.messageChannel.claimInput();
				this.processMessages(cachedParams);

			} else {
				this.sendExecute(cachedParams);
			}
		}

		if (cursorType != 0) {
			return tuple;
		}

		if (this.fieldInfo != null) {
			if (connection.extendedColumnMetaData == true
					&& this.fieldInfo.length > 0) {
				describeResultFields(currentQuery);
			}
			ExecutionOptions nullTuple = new ExecutionOptions();
			for (int i = 0; i < this.fieldInfo.length; i++) {
				nullTuple.add(this.fieldInfo[i]);
			}
			return nullTuple;
		} else {
			return null;
		}
	}

	public void describeResultFields(SqlQuery sql)
			throws SQLException {

		ResponseHandler messageChannel;
		messageChannel = new ResponseHandler(this.protocolSession, warningQueue);
		int lastSeen = 0;
		int relCount = 0;
		int columnCount = 0;
		int colCount = 0;
		StringBuilder select = new StringBuilder(4096);
		boolean isPlainPostgres = connection.isPlainPostgres;
		long version = connection.serverMajorVersion;
		boolean report = this.protocolSession.suppressResponses;
		this.clearSuppressFlag();

		select.append("select c.oid,a.attnum,n.nspname,c.relname,a.attname,t.typname,a.attnotnull,"
				+ (isPlainPostgres && version >= 12 ? "pg_catalog.pg_get_expr(d.adbin, d.adrelid)"
				: "d.adsrc")
				+ ",r.contype from ((((pg_catalog.pg_class c "
				+ "inner join pg_catalog.pg_namespace n on n.oid=c.relnamespace and (");

		for (int k = 0; k < this.fieldInfo.length; k++) {
			if ((lastSeen != this.fieldInfo[k].tableOid && this.fieldInfo[k].tableOid > 0)) {
				lastSeen = this.fieldInfo[k].tableOid;
				if (relCount > 0) {
					select.append(" or ");
				}
				relCount++;
				select.append("c.oid=");
				select.append(this.fieldInfo[k].tableOid);
			}
		}

		if (relCount > 0) {
			select.append(")) inner join pg_catalog.pg_attribute a on "
					+ "(not a.attisdropped) and ");

			String lowerQuery = sql.getSql().toLowerCase();
			int fromPos = lowerQuery.indexOf("from");
			int wildPos = lowerQuery.indexOf('*');

			// A '*' before FROM selects every column of the tables
			if (Boolean.valueOf(wildPos > 0 && fromPos > wildPos)) {
				select.append("a.attnum>0");
			} else {
				int attCount = 0;
				select.append('(');
				for (int j = 0; j < this.fieldInfo.length; j++) {
					if (this.fieldInfo[j].columnNumber == 0) {
						colCount++;
					}
					if (attCount > 0) {
						select.append(" or ");
					}
					attCount++;
					select.append("a.attnum=");
					select.append(Short.toString(this.fieldInfo[j].columnNumber));
				}
				select.append(')');
			}

			select.append(" and a.attrelid=c.oid) inner join pg_catalog.pg_type t on "
					+ "t.oid=a.atttypid) left outer join pg_attrdef d "
					+ "on a.atthasdef and d.adrelid=a.attrelid and d.adnum=a.attnum)");
			select.append(" left outer join pg_constraint r "
					+ "on r.conrelid=a.attrelid and r.conkey=array[a.attnum]");

			messageChannel.startMessageDefault('Q').writeString(select.toString());

			this.rowsReceived = false;

			messageChannel.claimInput();

			int c = messageChannel.readMessageHeader();

			if (84 == c) {
				this.fieldInfo = messageChannel.readColumnMetadata(
						connection.isRedshift, this.fieldInfo, colCount);
			} else {
				messageChannel.drainToReady();
			}
			this.protocolSession.suppressResponses = report;
		}
	}

	@Override
	public int getUpdateCount()
			throws SQLException {
		return this.updateCount;
	}

	@Override
	public void close()
			throws SQLException {
		if (state != STATE_IDLE && state != STATE_DONE) {
			messageChannel.drainToReady();
		}

		if (this.parseComplete
				&& (!this.isPrepareEnabled() || this.prepareNow)) {
			if (currentQuery.isMultiStatement()) {
				for (String name : this.preparedNames) {
					this.connection
							.executeSimpleQuery(this.buildDeallocate(name));
				}
			} else {
				this.connection.executeSimpleQuery(this
						.buildDeallocate(this.statementName));
			}
		}
		this.releaseFields();
	}

	private String buildDeallocate(String stmtName) {
		return "DEALLOCATE " + "\"" + stmtName + "\"";
	}

	public void releaseFields() {
		if (this.fieldInfo == null) {
			return;
		}
		int fieldCount = this.fieldInfo.length;
		try {
			for (int i = 0; i < fieldCount; i++) {
				if (this.fieldInfo[i] != null) {
					int fieldType = this.fieldInfo[i].resultValue.getType();
					if (fieldType == 166 || fieldType == 172) {
						LobValue lob = (LobValue) this.fieldInfo[i].resultValue;
						lob.release();
					}
				}

			}
		} catch (SQLException e) {
		}

		this.fieldInfo = null;
	}

	@Override
	public void cancel()
			throws SQLException {
		// Open a cancel channel
		PgSession cancelSession = new PgSession(connection);
		try {
			ResponseHandler cancelHandler = new ResponseHandler(
					cancelSession, warningQueue);

			// Send the cancel message.
			MessageSender messageBuilder = cancelHandler.startMessageDefault('\0');
			messageBuilder.writeInt(80877102); // cancel msg code
			messageBuilder.writeInt(connection.backendPid);
			messageBuilder.writeInt(connection.backendSecretKey);

			cancelHandler.claimInput();

			messageChannel.cancelRequested = true;
		} finally {
			// Now close off our cancel channel.
			cancelSession.close();
		}
	}

	@Override
	public void discardPending()
			throws SQLException {
		messageChannel.drainToReady();
	}

	@Override
	public ExecutionOptions getParameterTuple()
			throws SQLException {
		return this.resultTuple;
	}

	@Override
	public AbstractColumnCursor getResultColumns()
			throws SQLException {
		return new ResultArrayCursor(this.resultValues);
	}

	@Override
	public boolean isBatchSplittable() {
		return !isMultiRowInsertBatch();
	}

	@Override
	public boolean isMultiRowInsertBatch() {
		int batchOperation = currentQuery.getType();

		if (batchOperation != 4) {
			return false;
		}

		if (batchRows.rowCount() <= 1) {
			return false;
		}
		String batchMechanism = context.connectionProperties.getProperty("BatchMechanism");
		if (batchMechanism == null || batchMechanism.length() == 0) {
			if (connection.isRedshift) {
				return true;
			}
		} else if (batchMechanism.equalsIgnoreCase("MultiRowInsert")) {
			return true;
		}

		return false;

	}

	@Override
	public int getMaxBatchSize() {
		return Short.MAX_VALUE;
	}

	@Override
	public boolean supportsBatchUpdates() {
		return true;
	}

	@Override
	public void runBatch()
			throws SQLException {
		if (currentQuery.isMultiStatement() == true) {
			throw context.exceptions.create(7031,
					new String[]{"with executeBatch() operation"});
		}

		this.state = STATE_IDLE;

		if (connection.isPlainPostgres && currentQuery.isMultiStatement()) {
			this.sendExecute(this.cachedParams);
		}

		if (this.parameterRows != null) {
			if (this.isPrepareEnabled() == true) {

				this.useServerPrepared = false;
				this.binaryTransfer = false;
				this.cachedParams = (CachedRow) this.parameterRows.get(0);

				if (this.prepareNow == false) {
					this.sendExecute(this.cachedParams);
					this.prepareNow = true;

					/*
					 * Give every row the type signature of the first one.
					 */
					copyBatchTypes();
					this.state = STATE_IDLE;

				}
			}

			String batchMechanism = connection.connectionProperties
					.getProperty("BatchMechanism");

			int serverM = connection.serverMajorVersion;
			int serverMin = connection.serverMinorVersion;

			boolean canPGCopy = connection.isPlainPostgres
					&& serverM >= 8;
			boolean canPGBinary = connection.isPlainPostgres
					&& (serverM > 9 || serverM == 9 && serverMin > 0);
			boolean canYellowCopy = connection.isYellowbrick;

			if (("Copy".equalsIgnoreCase(batchMechanism)
					&& currentQuery.getType() == 4
					&& this.parameterRows.size() > 1
					&& currentQuery.getParameterCount() > 0
					&& !this.hasUnknownTypes((CachedRow) this.parameterRows.get(0),
					currentQuery.getParameterCount()))
					&& (canPGCopy || canYellowCopy)) {
				this.batchResults = new CopyBulkWriter(connection)
						.copyIn(messageChannel, currentQuery, parameterRows,
								canPGBinary || canYellowCopy);
			} else {
				sendBatchQueries();
				if (isPrepareEnabled() == true && this.batchPrepared == false) {
					this.batchPrepared = true;
				}
			}

		} else {
			sendMultiStatement();
		}
	}

	protected boolean isRowDescribed() throws SQLException {
		return false;
	}

	private void copyBatchTypes() {
		batchRows.templateRow.typeSignature = this.cachedParams.typeSignature;
		for (int i = 0; i < this.parameterRows.size(); i++) {
			((CachedRow) this.parameterRows.elementAt(i)).typeSignature = this.cachedParams.typeSignature;
		}
	}

	boolean hasUnknownTypes(CachedRow parameters, int paramCount) {
		ParameterValue[] parameterValues = parameters.inputValues;
		for (int i = 0; i < paramCount; i++) {
			ParameterValue value = parameterValues[i];
			if (value.isNull())
				continue;

			int bindType = value.getType();
			if (bindType < 14 || bindType == 18)
				continue;
			else
				return true;
		}
		return false;
	}

	private void sendBatchQueries()
			throws SQLException {
		if (currentQuery.getType() == 1) {
			throw new PgBatchUpdateException(connection.exceptions.getMessage(6053),
					new int[0]);
		}

		int batchSize = this.parameterRows.size();
		int flushLimit = 0;
		MessageSender messageBuilder = this.messageChannel
				.startMessageDefault('B');
		BatchWorker readerThread = null;
		int[] tempResults = null;
		int bufferIndex = 0;
		boolean execMode = this.protocolSession.isAsyncRead();
		CachedRow parameterValues = null;

		if (execMode == true) {
			readerThread = new BatchWorker(batchSize);
			readerThread.start();
		} else {
			tempResults = new int[batchSize];
		}

		boolean prepareRequested = true;

		for (int i = 0; i < batchSize; i++) {
			parameterValues = (CachedRow) this.parameterRows.get(i);
			// Only the first row was described; every row is bound with its parameter types.
			parameterValues.fields = ((CachedRow) this.parameterRows.get(0)).fields;
			messageBuilder.writeEmptyString();
			messageBuilder.writeString(this.statementName);
			try {
				sendBindValues(messageBuilder, parameterValues);
			} catch (SQLException e) {
				if (execMode == true) {
					// The reader stops only at ReadyForQuery: the unsent rows are dropped for a Sync.
					messageBuilder.begin('S', QueryMode.DEFAULT, false);
					this.messageChannel.claimInputIf(prepareRequested);
					try {
						readerThread.join();
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
					}
				}
				throw e;
			}
			messageBuilder.writeZeroShort();
			messageBuilder.nextMessage('E');
			messageBuilder.writeEmptyString();
			messageBuilder.writeInt(0);

			flushLimit++;
			if (execMode == true) {
				checkWorkerError(readerThread);
			}

			if (flushLimit == protocolSession.flushInterval) {
				if (i == batchSize - 1) {
					break;
				}

				if (execMode == false) {
					messageBuilder.nextMessage('S');
				}

				this.messageChannel.claimInputIf(prepareRequested);

				if (execMode == false) {
					int extractedValues[] = collectBatchResults(
							flushLimit,
							tempResults,
							bufferIndex);
					for (int v : extractedValues) {
						tempResults[bufferIndex++] = v;
					}
				}

				prepareRequested = false;
				this.messageChannel.flushSender();

				flushLimit = 0;
				if (i != batchSize - 1) {
					messageBuilder.restartMessage();
				}
			} else {
				if (i != batchSize - 1) {
					messageBuilder.nextMessage('B');
				}
			}
		}
		if (execMode == true) {
			checkWorkerError(readerThread);
		}

		messageBuilder.nextMessage('S');
		this.messageChannel.claimInputIf(prepareRequested);

		if (execMode == true) {
			try {
				readerThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SQLException(
				"Threading was interrupted while waiting on a join",
				"HY000"
				,
				6052);
			}
			checkWorkerError(readerThread);
			batchResults = readerThread.getResults();
		} else {
			int extractedValues[] = collectBatchResults(
					flushLimit,
					tempResults,
					bufferIndex);
			for (int v : extractedValues) {
				tempResults[bufferIndex++] = v;
			}
			this.batchResults = tempResults;
		}

	}

	private void sendMultiStatement()
			throws SQLException {
		int batchSize = currentQuery.getBatchSize();
		StringBuilder builder = this.connection.borrowStringBuilder();

		for (int i = 0; i < batchSize; i++) {
			currentQuery.nextBatch();
			String sql = currentQuery.getSql();

			if (currentQuery.getType() == 1) {
				throw new PgBatchUpdateException(connection.exceptions.getMessage(6053),
						new int[0]);
			}
			builder.append(StringAccess.chars(sql),
					StringAccess.start(sql), sql.length());
			if (i != batchSize - 1) {
				builder.append(';');
			}
		}
		this.messageChannel.startMessageDefault('Q').writeString(builder.toString());

		this.messageChannel.claimInput();
		this.batchResults = collectBatchResults(batchSize, null, 0);

	}

	public int[] collectBatchResults(int updateCount,
			int[] baseArray, int insertPosition)
			throws SQLException {
		SQLException unexpected = null;
		int[] collectedUpdates = new int[updateCount];
		int rowCount = 0;
		boolean completion = false;
		ResponseHandler connectionHandler = this.messageChannel;

		if (this.protocolSession.suppressResponses) {
			if (connectionHandler.readMessageHeader() == '2'
					&& connectionHandler.readMessageHeader() == 'C') {
				connectionHandler.parseUpdateCount();
			}
		}

		while (completion == false) {

			switch (connectionHandler.readMessageHeader()) {
				case 'C': // Command Complete
					if (rowCount < updateCount) {
						collectedUpdates[rowCount++] = connectionHandler.parseUpdateCount();
					} else {
						connectionHandler.skipMessageBody();
					}
					break;

				case 'E': // Error Response
					unexpected = connectionHandler.parseError();
					completion = true;
					break;
				case 'N':
					connectionHandler.processNotice();
					break;
				case 'Z':
					connectionHandler.finishCompletion();
					completion = true;
					break;
				default:
					break;
			}
			/*
			 * Report an error as a failed batch, keeping the counts of earlier chunks
			 */

			if (unexpected != null) {
				collectedUpdates = new int[rowCount + insertPosition];
				if (baseArray != null
						&& connection.jdbcConnection.getAutoCommit()) {
					for (int i = 0; i < insertPosition; i++) {
						collectedUpdates[i] = baseArray[i];
					}
				}
				throw new BatchUpdateException(
						unexpected.getMessage()
								+ " The entire batch operation was rolled back.",
						unexpected.getSQLState(), unexpected.getErrorCode(),
						collectedUpdates);
			}
		}
		return collectedUpdates;
	}

	private void checkWorkerError(BatchWorker readerThread)
			throws SQLException {
		SQLException exc = null;

		if ((exc = readerThread.getError()) != null) {
			throw exc;
		}
	}

	@Override
	public int[] getBatchResults()
			throws SQLException {
		return this.batchResults;
	}

	@Override
	public AbstractColumnCursor createResultCursor(int resultType)
			throws SQLException {
		QueryResultCursor cursor;

		if (resultType == 1) {
			cursor = new MetaDataResult();
		} else {
			cursor = new QueryResultCursor();
		}
		cursor.attach(this);
		return cursor;
	}

	@Override
	public AbstractColumnCursor createCursor()
			throws SQLException {
		QueryResultCursor rowSet = new QueryResultCursor();
		rowSet.attach(this);
		return rowSet;
	}

	@Override
	public int getResultSetType() {
		return (cursorType == 0) ? 0 : 1;
	}

	@Override
	public String getCursorName() {
		return null;
	}

	int findDescribeIndex(ResultSet cursor, int paramLen)
			throws SQLException {
		int rowCount = 0;
		while (cursor.next()) {
			rowCount++;
		}
		if (rowCount == 0) {
			return -1;
		}
		cursor.beforeFirst();
		int actualStart = -1;
		int nextTable = -1;
		int count = 0;
		int rowIndex = 0;
		int locatedStart = 1;
		int overloadCount = 0;
		int tableType = 0;
		boolean advance = true;
		while (advance) {
			advance = cursor.next();
			if (advance) {
				rowIndex++;
				count = cursor.getInt(7);
				tableType = cursor.getInt(6);
			}
			/*
			 * A run of rows with rising positions belongs to one overload; the
			 * run must hold enough parameters and only one run may match.
			 */
			if (count > nextTable && advance) {
				if (tableType == 1790) {
					if (count == 0) {
						overloadCount++;
					}
				} else {
					overloadCount++;
				}
			} else {
				if (overloadCount >= paramLen) {
					if (actualStart != -1) {
						throw this.connection.exceptions.create(
								7002,
								new String[]{this.cursorName});
					}
					actualStart = locatedStart;
				}
				overloadCount = 1;
				locatedStart = rowIndex;
			}
			nextTable = count;
		}
		return actualStart;
	}

	@Override
	public void describeParameters(CachedRow callResult)
			throws SQLException {
		/*
		 * If the parameters were never parsed early here, we have to run through the statement
		 * anyway.
		 */
		if (this.isPrepareEnabled() && this.parseComplete == false
				&& this.cursorName == null) {
			if (this.isServerPrepareActive() == true) {
				MessageSender messageBuilder = this.messageChannel
						.startMessage('P', true);
				messageBuilder.writeString("I");
				messageBuilder.writeString(this.buildQueryText());
				sendBindParams(messageBuilder);
				messageBuilder.nextMessage('D');
				messageBuilder.writeByte((byte) 'S');
				messageBuilder.writeEmptyString();
				messageBuilder.nextMessage('S');
				messageChannel.claimInput();
				this.processMessages(callResult);
			} else {
				this.sendExecute(callResult);
			}
		}
		if (this.parseComplete || this.cursorName == null) {
			return;
		}

		ResultSet rowSet = null;
		Statement stmt = null;
		try {
			String sql = com.ibm.fluidquery.jdbc.greenplum.GreenplumMetadataQueries.buildProcedureColumnsQuery(connection,
					null, this.cursorName, null);

			stmt = connection.jdbcConnection
					.createStatement(1004,
							1007);
			rowSet = stmt.executeQuery(sql);
			int rowIndex = findDescribeIndex(rowSet,
					this.describedFlags.length);
			if (rowIndex < 0) {
				return;
			}
			boolean matched = rowSet.absolute(rowIndex);
			int rowPos = 0;
			for (int i = 0; i < this.describedFlags.length; i++) {
				int procOid = rowSet.getInt(6);
				if (i != 0) {
					while (matched && procOid == 1790) {
						matched = rowSet.next();
						if (!matched) {
							break;
						}
						procOid = rowSet.getInt(6);
					}
				}

				if (!this.describedFlags[i]) {
					if (!matched) {
						return;
					}

					ColumnInfo look = connection.fillTypeInfoByOid(procOid,
							-1, -1, DatabaseMetaData.columnNullableUnknown, -1);
					FieldDescriptor field = new FieldDescriptor();

					field.oid = procOid;
					field.sqlType = look.typeCode;
					field.precision = look.precision;
					field.scale = look.scale;
					field.typeName = look.typeName;
					field.signed = false;
					field.encoding = this.protocolSession.getEncoding();
					field.nullability = 1;
					field.mode = mapColumnType(rowSet.getInt(5));
					field.codec = BinaryCodec.forSqlType(field.sqlType);
					callResult.setField(rowPos++, field);
				}
				matched = rowSet.next();
			}
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	private int mapColumnType(int storageType) {
		switch (storageType) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 4;
		default:
			return 0;
		}
	}

	@Override
	public void beginQuery(SqlQuery sql)
			throws SQLException {
		this.rowsReceived = false;
		super.beginQuery(sql);
		this.releaseFields();
	}

	@Override
	public void ignoreResult(ConnectionImpl connection) {
	}

	@Override
	public void bindCursor(AbstractColumnCursor resultStorage)
			throws SQLException {
		((QueryResultCursor) resultStorage).attach(this);
	}

	public void processMessages(CachedRow callResult)
			throws SQLException {
		if (this.isPrepareEnabled() == true && this.parsed == true
				&& this.useServerPrepared == true) {
			this.fieldInfo = null;
		}

		ResponseHandler connectionHandler = this.messageChannel;

		byte firstByte = connectionHandler.readMessageHeader();

		boolean realParse = false;
		while (true) {
			switch (firstByte) {
			case '1': // Parse Complete
				if (this.parsed == true) {
					realParse = true;
					this.parseComplete = true;
				}
				break;
			case '2': // Bind Complete
				if (!this.protocolSession.suppressResponses) {
					if (this.fieldInfo != null && !this.hasBinaryParams) {
						if (messageChannel.peekByte() == 'E') {

							messageChannel.readMessage();

							break;
						} else {
							this.state = STATE_SUSPENDED;
							return;
						}
					}
				}
				break;
			case 'C': // Command Complete
				// Returns the row count
				Integer parsedValue = connectionHandler
						.parseUpdateCount();
				this.updateCount = parsedValue.intValue();
				byte nextType = connectionHandler.peekByte();
				if (updateCount == -1 || nextType == 'N'
						|| (currentQuery.isMultiStatement() && (nextType == 'E'
								|| nextType == '1' || nextType == '2'))) {
					break;
				}

				this.state = 3;

				return;

			case 'D': // Data Row
				if (this.hasReturning == true
						|| (this.hasBinaryParams == true && this.parameterRows != null
						&& rowsReceived == false)) {
					connectionHandler.readColumnValues(this.fieldInfo);

					// Copy the returned values into the output parameters.
					if (this.parameterRows != null) {
						CachedRow inCall = (CachedRow) this.parameterRows.get(0);
						int len = inCall.parameterCount();
						int resultIndex = 0;
						for (int i = 0; i < len; i++) {
							ParameterValue binder = inCall.outputValues[i];
							if (binder != null) {
								binder.setValue(
										this.fieldInfo[resultIndex++].resultValue);
							}
						}
					}

					if (this.hasReturning == true) {
						this.resultTuple = new ExecutionOptions();
						this.resultValues = new BinaryCodec[1][this.fieldInfo.length];
						for (int i = 0; i < this.fieldInfo.length; i++) {
							this.resultTuple
									.add(this.fieldInfo[i]);
							this.resultValues[0][i] = this.fieldInfo[i].resultValue;
						}
					}
					this.rowsReceived = true;
					break;
				} else {
					connectionHandler.skipMessageBody();
					break;
				}

			case 'E': // Error Response
				clearSuppressFlag();
				this.state = STATE_DONE;
				throw connectionHandler.parseError();
			case 'N': // Notice
				connectionHandler.processNotice();
				break;

			case 'Z': // Ready For Query (eventual response to Sync)
				connectionHandler.finishCompletion();

				this.state = STATE_DONE;
				return;
			case 'S': // Parameter Status
				if (connectionHandler.matchString(AbstractPostgresConnection.parameterNames) == 2) {
					String readParam = connectionHandler.readString();
					if (readParam.equals("on")) {
						connection.standardConformingStrings = true;
					} else if (readParam.equals("off")) {
						connection.standardConformingStrings = false;
					}
				} else {
					connectionHandler.skipString();
				}
				break;
			case 'T': // Row Description (response to Describe)

				if (this.isExtendedPhaseAllowed(realParse)) {
					this.fieldInfo = connectionHandler
							.readColumnInfos(connection, currentQuery.getType() != 3);
				} else {
					if (connectionHandler.cancelRequested) {
						this.fieldInfo = connectionHandler
								.readColumnInfos(connection, currentQuery.getType() != 3);
						connectionHandler.drainToReady();
						throw connection.exceptions.createWithState(6078, "HY008");
					}
					this.fieldInfo = connectionHandler
							.readColumnInfos(connection, false);
					this.state = STATE_SUSPENDED;
					return;
				}
				break;
			case 't': // Parameter Description
				connectionHandler.readFieldDescriptions(connection, callResult,
						this.useFunctionCall);
				break;
			default: // Everything else is ignored
				break;
			}

			firstByte = connectionHandler.readMessageHeader();
		}
	}

	private boolean isExtendedPhaseAllowed(boolean realParse) {
		boolean isService = false;
		if (!this.isPrepareEnabled()) {
			isService = realParse;
		} else {
			if (realParse == false || (this.hasBinaryParams == false
					&& this.useServerPrepared == true)) {
				isService = false;
			} else {
				isService = true;
			}
		}
		return isService;
	}

	private void clearSuppressFlag() {
		if (this.isServerPrepareActive() == true
				&& this.protocolSession.suppressResponses == true
				&& this.parsed == true) {
			this.protocolSession.suppressResponses = false;
		}
	}

	private void sendBindValues(MessageSender messageBuilder,
			CachedRow binderSource)
			throws SQLException {

		/*
		 * Send Bind.
		 */
		int paramCount = binderSource == null ? 0 : binderSource.parameterCount();
		int paramStart = 0;
		if (this.useFunctionCall == true) {
			paramStart = 1;
		}

		if (currentQuery.isMultiStatement()
				|| this.paramCount != paramCount - paramStart) {

			this.paramCount = paramCount - paramStart;
			this.paramTypesBinary = new byte[this.paramCount
					* 2];

			int paramPos = 0;
			for (int i = paramStart; i < paramCount; i++) {
				FieldDescriptor field = binderSource.getField(i);
				int oid;
				if (field != null) {
					oid = field.oid;
				} else {
					if (binderSource.inputValues[i] == null) {
						oid = 2278;
					} else {
						oid = AbstractPostgresConnection.sqlTypeToOid(
								binderSource.inputValues[i].sqlType,
								this.binaryTransfer);
					}
				}
				paramTypesBinary[(paramPos * 2) + 1] = AbstractPostgresConnection
						.isNumericOid(oid);
				paramPos++;
			}
		}
		messageBuilder.writeShort(this.paramCount);
		if (this.paramCount > 0) {
			messageBuilder.writeBytes(this.paramTypesBinary, 0,
					this.paramTypesBinary.length);
		}
		messageBuilder.writeShort(this.paramCount);

		for (int i = paramStart; i < paramCount; i++) {

			ParameterValue currentParams = binderSource.inputValues[i];

			if (currentParams != null) {
				BinaryCodec currentParam = currentParams.getValue();

				if (currentParam == null || currentParam.isNullValue()) {
					messageBuilder.writeNull();
					continue;
				}
				int inType = currentParam.getType();
				FieldDescriptor field = binderSource.getField(i);
				int oid = 0;
				if (field != null) {
					oid = field.oid;
				} else {
					oid = AbstractPostgresConnection.sqlTypeToOid(
							binderSource.inputValues[i].sqlType,
							this.binaryTransfer);
				}

				switch (oid) {
				case 16:
					if (inType != 9 && inType != 1 && inType != 3 && inType != 4
							&& inType != 5 && inType != 6 && inType != 7 && inType != 8) {
						messageBuilder.writeTextValue(currentParam.getString(-1, connection.exceptions));
					} else {
						messageBuilder.writeBool(currentParam.getBoolean(connection.exceptions));
					}
					break;
				case 17:
					if (inType == 14) {
						InputStream bis = currentParam.getBinaryStream();
						long available = -1;
						if (bis instanceof SizedInputStream) {
							available = ((SizedInputStream) bis).length();
						}
						if (available == -1) {
							messageBuilder.writeBytea(currentParam.getBytes(
									-1, connection.exceptions));
						} else {
							messageBuilder.writeByteaStream(bis, available);
						}
					} else {
						messageBuilder.writeBytea(currentParam.getBytes(-1,
								connection.exceptions));
					}
					break;
				case 20:
					messageBuilder.writeInt8(currentParam.getLong(connection.exceptions));
					break;
				case 21:
					messageBuilder.writeInt2(currentParam.getShort(connection.exceptions));
					break;
				case 23:
					messageBuilder.writeInt4(currentParam.getInt(connection.exceptions));
					break;
				case 700:
					messageBuilder.writeFloat4(currentParam.getFloat(connection.exceptions));
					break;
				case 701:
					messageBuilder.writeFloat8(currentParam.getDouble(connection.exceptions));
					break;
				case 1082:
					if (inType == 11) {
						messageBuilder.writeDate(currentParam.getDate(-9999, connection.exceptions));
					} else if (inType == 13) {
						messageBuilder.writeDateOfTimestamp(currentParam.getTimestamp(-9999, connection.exceptions));
					} else {
						messageBuilder.writeTextValue(currentParam.getString(-1, connection.exceptions));
					}
					break;
				case 1083:
				case 1266:
					if (inType == 12) {
						messageBuilder.writeTime(currentParam.getTime(-9999, connection.exceptions));
					} else if (inType == 13) {
						messageBuilder.writeTimeOfTimestamp(currentParam.getTimestamp(-9999, connection.exceptions));
					} else {
						messageBuilder.writeTextValue(currentParam.getString(-1, connection.exceptions));
					}
					break;
				case 1114:
				case 1184:
					if (inType == 12) {
						messageBuilder.writeTimestampOfTime(currentParam.getTime(-9999, connection.exceptions));
					} else if (inType == 11) {
						messageBuilder.writeTimestampOfDate(currentParam.getDate(-9999, connection.exceptions));
					} else if (inType == 13) {
						messageBuilder.writeTimestamp(currentParam.getTimestamp(-9999, connection.exceptions));
					} else {
						messageBuilder.writeTextValue(currentParam.getString(-1, connection.exceptions));
					}
					break;
				case 1560:
				case 1562:
					if (inType == 2 || inType == 14 || inType == 19) {
						messageBuilder.writeBitString(currentParam.getBytes(-1,
								connection.exceptions));
					} else if (inType == 9) {
						messageBuilder.writeBit(currentParam.getBoolean(connection.exceptions));
					} else {
						messageBuilder.writeTextValue(currentParam.getString(-1, connection.exceptions));
					}
					break;
				case 1700:
					if (inType != 9 && inType != 1 && inType != 3 && inType != 4 && inType != 5) {
						messageBuilder.writeTextValue(currentParam.getString(-1, connection.exceptions));
					} else {
						messageBuilder.writeNumeric(currentParam.getLong(connection.exceptions));
					}
					break;
				default:
					messageBuilder
							.writeDefaultValue(currentParam.getString(-1, connection.exceptions));
					break;
				}
			} else {
				messageBuilder.writeNull();
			}
		}
	}

	@Override
	public String getStatementName() {
		return this.statementName;
	}

	@Override
	public void setStatementName(String name) {
		this.statementName = name;
	}

	/**
	 * Returns the current query text, with a RETURNING clause appended when
	 * generated values are requested.
	 */
	public String buildQueryText() {
		return appendReturning(currentQuery.getSql());
	}

	public String appendReturning(String base) {
		StringBuilder queryText = new StringBuilder(base);
		if (this.hasReturning) {
			queryText.append(" returning ");
			if (this.generatedColumnNames != null) {
				for (int i = 0; i < this.generatedColumnNames.length; i++) {
					if (i > 0) {
						queryText.append(", ");
					}
					queryText.append(this.generatedColumnNames[i]);
				}
			} else {
				queryText.append("*");
			}
		}
		return queryText.toString();
	}

	@Override
	public BatchUpdateException wrapBatchException(
			SQLException originalException, int parameters[])
			throws SQLException {
		BatchUpdateException exception = super.wrapBatchException(
				originalException, parameters);
		if (protocolSession.batchErrorMode == 2) {
			((PgBatchUpdateException) exception)
					.setUpdateCounts(parameters);
		}
		return exception;
	}

	class BatchWorker extends Thread {
		private int[] results;
		private int batchSize;
		private volatile SQLException error;

		public BatchWorker(int batchSize) {
			this.batchSize = batchSize;
			this.results = new int[this.batchSize];
		}

		@Override
		public void run() {
			try {
				this.results = collectBatchResults(batchSize, null, 0);
			} catch (SQLException e) {
				this.error = e;
			}
		}

		public SQLException getError() {
			return this.error;
		}

		public int[] getResults() {
			return this.results;
		}
	}
}
