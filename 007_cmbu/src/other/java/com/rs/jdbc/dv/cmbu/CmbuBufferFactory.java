/*
 * Builds the request buffers and buffer chains the driver sends to the server. These cover logon
 * (plain, Diffie-Hellman and Kerberos), SQL text, prepared and callable statements, batches,
 * fetch, close, commit, rollback, savepoint, XA, LOB, chunked parameter data and trace data. Each
 * statement request is made by a buffer class's static create method and then stamped by the two
 * init overloads with flags, the last timestamp from CmbuFactoryArgs, the statement type, the
 * section number and any user ids. The logon chains share fillLogonAtAndBiSegments and
 * fillLogonAlAndLgSegments, which append segments in a fixed order, and then set credentials
 * through the XOR helpers at the end of the class. Requests too large for the maximum buffer size
 * are spread over several buffers or chains.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.CryptoUtils;
import com.rs.dv.util.Environment;
import com.rs.dv.util.Strings;
import com.rs.dv.util.SystemUtils;
import com.rs.jdbc.dv.DvCredentials;
import com.rs.jdbc.dv.DvDataSource;
import com.rs.jdbc.dv.DvLogger;
import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvPreparedStatement;
import com.rs.jdbc.dv.DvVersion;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.transaction.xa.Xid;

import org.apache.logging.log4j.core.LogEvent;

/**
 * Holds no mutable instance state, only static constants, so every caller can share the single
 * instance returned by getFactory.
 */
public final class CmbuBufferFactory extends DvLogger {
    /**
     * Sent as the new-password field when the credentials hold no "old/new" pair. Its length
     * matches PASSWORD_LENGTH.
     */
    private static final byte[] ALL_BLANKS_PWD = { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Returned by encryptPasswordToChars for an empty input, so an empty password stays empty
     * instead of becoming a bare prefix.
     */
    private static final char[] EMPTY_CHAR_ARRAY = {};

    private static final int HEX_RADIX = 16;

    private static final CmbuBufferFactory INSTANCE = new CmbuBufferFactory();

    // XOR key used to obfuscate user ids and passwords
    private static final int[] KEYS = { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Same value as the literal 8 used by the length checks in the logon methods and by the
     * minimum padded length in encryptPasswordToBytes.
     */
    private static final int PASSWORD_LENGTH = 8;

    /**
     * Same value as the section number createSavepointBuffer passes as a literal.
     */
    private static final short DEFAULT_SECTION_NUMBER = 51;

    /**
     * Same value as the section number createExecuteImmediateBuffer passes as a literal.
     */
    private static final short EXECUTE_IMMEDIATE_SECTION_NUMBER = 901;

    /**
     * Same value as the literal size of the xid byte array built in createXaParamsBuffer.
     */
    private static final int XID_LENGTH = 128;

    /**
     * Returns the eagerly created shared instance; createPreparedStatementSplitBuffers also goes
     * through this accessor.
     */
    public static CmbuBufferFactory getFactory() {
        return INSTANCE;
    }

    /**
     * Uses statement type 310. After init has written statement number 1615 and the args' section
     * number, both numbers are set to zero on the buffer.
     */
    public CmbuHlBuffer createCommitBuffer(CmbuFactoryArgs params) {
        CmbuHlBuffer buf = createHlBuffer(310, params);
        buf.setStatementNumber((short)0);
        buf.setSectionNumber((short)0);
        return buf;
    }

    public CmbuHlBuffer createExecuteImmediateBuffer(String sql, CmbuFactoryArgs params) {
        // The SQL text is encoded with the connection's charset when the buffer is created.
        CmbuHlSqlBuffer hlBuffer = CmbuHlSqlBuffer.create(sql, params.charset);
        // Statement type 16 with flags 32. The section number 901 is applied through
        // params.setSectionNumber, and its result is the args that init reads.
        init(hlBuffer, 16, params.setSectionNumber(901), 32);
        return hlBuffer;
    }

    /**
     * Returns one or more chains. Each chain starts with a base segment carrying flags 32 and the
     * last timestamp, and is followed by one HL SQL segment per statement, with each segment body
     * stamped with statement type 16. An empty list yields a single chain that holds only the base
     * segment.
     */
    public List<CmbuBufferChain> createExecuteBatchBuffer(List<String> sqlList, CmbuFactoryArgs params, int maxBufferSize) {
        List<CmbuBufferChain> bufferList = new ArrayList<>();
        int size = sqlList.size();
        // The statement count is passed as the capacity of every chain, including the extra chains
        // created by the split below.
        CmbuBufferChain bufferChain = new CmbuBufferChain(size, params.charset);
        CmbuBaseSegment baseSegment = bufferChain.addCmbuBaseSegment();
        baseSegment.setFlags((byte)32);
        baseSegment.setTimeInMicroseconds(params.lastTimeMicros);
        bufferList.add(bufferChain);
        for (String sql : sqlList) {
            CmbuHlSqlSegment hlSegment = CmbuHlSqlSegment.create(sql, params.charset);
            init(hlSegment.getBody(), 16, params);
            // Starts a new chain when adding the segment would reach or exceed the limit. For
            // example, with a limit of 1000, a chain of 600 and a segment of 450 give 1050, so the
            // segment opens a new chain. A single segment larger than the limit still goes alone
            // into a fresh chain and is not split further.
            if (bufferChain.size() + hlSegment.size() >= maxBufferSize) {
                bufferChain = new CmbuBufferChain(size, params.charset);
                baseSegment = bufferChain.addCmbuBaseSegment();
                baseSegment.setFlags((byte)32);
                baseSegment.setTimeInMicroseconds(params.lastTimeMicros);
                bufferList.add(bufferChain);
            }
            bufferChain.addSegment(hlSegment);
        }
        return bufferList;
    }

    /**
     * Splits a prepared-statement batch into parameter buffers that each stay under maxBufferSize.
     * All the buffers use the same column widths, taken as the maximum over the whole batch.
     * valueListBatch must not be empty, since get(0) on an empty list throws. No row may hold more
     * values than the first, because that row sizes the column arrays.
     */
    public List<CmbuHlParamsBatchBuffer> createExecuteBatchBufferPs(List<List<DvPreparedStatement.TypedValue>> valueListBatch, CmbuFactoryArgs params, int maxBufferSize) throws SQLException {
        List<CmbuHlParamsBatchBuffer> batchBufferList = new ArrayList<>();
        List<List<DvPreparedStatement.TypedValue>> tmpValueListBatch = new ArrayList<>();
        // Starts the running size with the header size computed from the first row's values.
        int bSize = CmbuHlParamsBatchBuffer.sizeOfHlBuffer(valueListBatch.get(0));
        int valuesTotal = valueListBatch.get(0).size();
        int[] columnsByteSize = new int[valuesTotal];
        int[] columnsDataSize = new int[valuesTotal];
        int[] columnsSignificand = new int[valuesTotal];
        int[] columnsScale = new int[valuesTotal];
        // Determine the widest column sizes over all rows of the batch
        for (List<DvPreparedStatement.TypedValue> typedValueList : valueListBatch) {
            int i = 0;
            for (DvPreparedStatement.TypedValue tv : typedValueList) {
                // Non-decimal columns keep the largest data size and the largest byte size seen in
                // any row.
                if (!tv.isDecimal()) {
                    int dataSize = tv.getDataSize();
                    int byteSize = tv.getByteSize(dataSize);
                    if (columnsByteSize[i] < byteSize)
                        columnsByteSize[i] = byteSize;
                    if (columnsDataSize[i] < dataSize)
                        columnsDataSize[i] = dataSize;
                } else {
                    // Integer digits and fractional digits are tracked separately, so the combined
                    // precision can hold every row. For example, rows with (precision 7, scale 2)
                    // and (5, 4) give significand 5 and scale 4, so maxPrecision is 9.
                    int scale = tv.getScale();
                    int significand = tv.getPrecision() - scale;
                    if (columnsSignificand[i] < significand)
                        columnsSignificand[i] = significand;
                    if (columnsScale[i] < scale)
                        columnsScale[i] = scale;
                    int maxScale = columnsScale[i];
                    int maxPrecision = columnsSignificand[i] + maxScale;
                    // The byte length is recomputed from the combined precision on every decimal
                    // value, so it grows as either maximum grows.
                    int dataSize = CmbuRowData.decimalByteLength(maxPrecision);
                    columnsByteSize[i] = tv.getByteSize(dataSize);
                    // Packs precision into the high byte and scale into the low byte. Precision 9
                    // with scale 4 gives (9 << 8) | 4 = 2308.
                    columnsDataSize[i] = (short)(maxPrecision << 8 | maxScale);
                }
                i++;
            }
        }
        // Groups rows greedily. With a header of 200, a row size of 300 and a limit of 1000, the
        // totals run 500, then 800, then 1100 for the third row. At that point the first two rows
        // are flushed, and the count restarts at 200 + 300 for the third row.
        for (List<DvPreparedStatement.TypedValue> typedValueList : valueListBatch) {
            // The row size depends only on the final column widths, so it is the same for every
            // row.
            int bTypedValueListSize = CmbuHlParamsBatchBuffer.sizeOfColumns(columnsByteSize);
            // The isEmpty test keeps the first row from being flushed alone, even when header plus
            // one row already exceeds the limit.
            if (bSize + bTypedValueListSize >= maxBufferSize && !tmpValueListBatch.isEmpty()) {
                batchBufferList.add(createExecuteBatchBufferPs(tmpValueListBatch, params, columnsByteSize, columnsDataSize));
                bSize = CmbuHlParamsBatchBuffer.sizeOfHlBuffer(typedValueList) + bTypedValueListSize;
                // Clearing is done after the flush; createExecuteBatchBufferPs has already copied
                // the values into the buffer through setValue.
                tmpValueListBatch.clear();
            } else {
                bSize += bTypedValueListSize;
            }
            tmpValueListBatch.add(typedValueList);
        }
        // Flushes the rows still pending after the loop, so the last partial group is not lost.
        if (!tmpValueListBatch.isEmpty())
            batchBufferList.add(createExecuteBatchBufferPs(tmpValueListBatch, params, columnsByteSize, columnsDataSize));
        return batchBufferList;
    }

    /**
     * Creates one buffer sized by the shared column widths, stamps it with statement type 15 and
     * flags 32, then writes every value by row and parameter index.
     */
    public CmbuHlParamsBatchBuffer createExecuteBatchBufferPs(List<List<DvPreparedStatement.TypedValue>> valueListBatch, CmbuFactoryArgs params, int[] columnsByteSize, int[] columnsDataSize) throws SQLException {
        CmbuHlParamsBatchBuffer hlBuffer = CmbuHlParamsBatchBuffer.create(valueListBatch, params.charset, columnsByteSize, columnsDataSize);
        init(hlBuffer, 15, params, 32);
        for (int batchIndex = 0; batchIndex < valueListBatch.size(); batchIndex++) {
            List<DvPreparedStatement.TypedValue> oneSetOfParams = valueListBatch.get(batchIndex);
            for (int paramIndex = 0; paramIndex < oneSetOfParams.size(); paramIndex++)
                hlBuffer.setValue(batchIndex, paramIndex, oneSetOfParams.get(paramIndex));
        }
        return hlBuffer;
    }

    /**
     * Builds a five-segment chain (base, AT, BI, LG, AL) for a user-id and password logon. The
     * credentials come from dvCredentialsIn when it is non-null and from the data source
     * otherwise.
     */
    public CmbuBufferChain createLogonBufferChain(DvDataSource dvDataSource, DvCredentials dvCredentialsIn, int mapReduceConnectionCount, String clientHostName, String clientUserName, String clientExeDirectoryName, int clientProcessorCount, CharsetProxy charset, String connectString) throws SQLException {
        CmbuBufferChain bufferChain = new CmbuBufferChain(5, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        fillLogonAtAndBiSegments(dvDataSource, mapReduceConnectionCount, clientHostName, clientProcessorCount, bufferChain);
        CmbuLgSegment lgSegment = fillLogonAlAndLgSegments(dvDataSource, clientHostName, clientUserName, clientExeDirectoryName, charset, connectString, bufferChain);
        DvCredentials dvCredentials = (dvCredentialsIn != null) ? dvCredentialsIn : dvDataSource.getDvCredentials();
        lgSegment.setUserId(dvCredentials.getUser());
        // When user encoding is configured, or the user id is already in the hex-encoded form, the
        // encoded bytes are also set and logon flag bit 0x1 is ORed into the flags that
        // fillLogonAlAndLgSegments set.
        if (dvDataSource.getEncodeUser() || CryptoUtils.isEncrypted(dvCredentials.getUser().toCharArray())) {
            byte[] encodedUser = encryptPasswordToBytes(dvCredentials.getUser().toCharArray(), Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
            lgSegment.setUserIdBytes(encodedUser);
            byte logonFlags = lgSegment.getLogonFlags();
            lgSegment.setLogonFlags((byte)(logonFlags | 0x1));
        }
        // A password of the form "old/new" requests a password change
        String passwordAndNewPsw = new String(dvCredentials.getPassword());
        String password = passwordAndNewPsw;
        // The test uses slash > 0 rather than >= 0, so a slash in the first position is kept as
        // part of the password. "abc/xyz" gives password "abc" and new password "xyz".
        int slash = passwordAndNewPsw.indexOf('/');
        if (slash > 0)
            password = passwordAndNewPsw.substring(0, slash);
        byte[] pwdBytes = encryptPasswordToBytes(password.toCharArray(), Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
        // encryptPasswordToBytes pads to at least 8 bytes, so this branch is taken exactly when
        // the encoded password fits in 8 bytes. Anything longer goes to the passphrase path.
        if (pwdBytes.length <= 8) {
            byte[] newPassword = ALL_BLANKS_PWD;
            if (slash > 0)
                newPassword = encryptPasswordToBytes(passwordAndNewPsw.substring(slash + 1).toCharArray(), Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
            lgSegment.setPassword(pwdBytes);
            lgSegment.setNewPassword(newPassword);
        } else {
            // Longer secrets are sent as a passphrase, case preserved
            assert dvCredentials.getNotUpperCased() != null;
            // Re-reads and re-splits the password from the credentials that were not upper-cased,
            // and encodes them with upper-casing off, so the passphrase keeps its case.
            passwordAndNewPsw = new String(dvCredentials.getNotUpperCased().getPassword());
            password = passwordAndNewPsw;
            slash = passwordAndNewPsw.indexOf('/');
            if (slash > 0)
                password = passwordAndNewPsw.substring(0, slash);
            byte[] pfBytes = encryptPasswordToBytes(password.toCharArray(), Charsets.IBM_DEFAULT, false);
            byte logonFlags = lgSegment.getLogonFlags();
            // Flag bit 0x2 marks that the passphrase fields are in use instead of the 8-byte
            // password fields.
            lgSegment.setLogonFlags((byte)(logonFlags | 0x2));
            lgSegment.setPassphraseLength((short)pfBytes.length);
            lgSegment.setPassphrase(pfBytes);
            // The new-passphrase fields are set only when a change was requested.
            if (slash > 0) {
                byte[] pfnBytes = encryptPasswordToBytes(passwordAndNewPsw.substring(slash + 1).toCharArray(), Charsets.IBM_DEFAULT, false);
                lgSegment.setNewPassphraseLength((short)pfnBytes.length);
                lgSegment.setNewPassphrase(pfnBytes);
            }
        }
        return bufferChain;
    }

    /**
     * Builds a three-segment chain (base, AT, BI) with no LG or AL segment. The BI segment
     * announces encryption method 1 and carries the Diffie-Hellman key from CryptoUtils.
     * createLogonDhBufferChain builds the matching LG and AL chain without AT and BI segments.
     */
    public CmbuBufferChain createDiffieHellmanBuffer(DvDataSource dvDataSource, int mapReduceConnectionCount, String clientHostName, String clientUserName, int clientProcessorCount) throws SQLException {
        CmbuBufferChain bufferChain = new CmbuBufferChain(3, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        CmbuBiSegment biSegment = fillLogonAtAndBiSegments(dvDataSource, mapReduceConnectionCount, clientHostName, clientProcessorCount, bufferChain);
        biSegment.setEncryptionMethod((byte)1);
        biSegment.setDiffieHellmanKey(CryptoUtils.DH_KEY);
        return bufferChain;
    }

    /**
     * Adds the base segment first, then the AT and BI segments. It returns the BI segment so that
     * createDiffieHellmanBuffer can add the key-exchange fields after the common capability fields
     * are set.
     */
    private CmbuBiSegment fillLogonAtAndBiSegments(DvDataSource dvDataSource, int mapReduceConnectionCount, String clientHostName, int clientProcessorCount, CmbuBufferChain bufferChain) throws SQLException {
        bufferChain.addCmbuBaseSegment();
        CmbuAtSegment atSegment = CmbuAtSegment.create(CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        atSegment.setProgramName("OPDBTP");
        atSegment.setProcessorCount((short)clientProcessorCount);
        atSegment.setFunctionalLevel((byte)0);
        atSegment.setNewPortNumber((short)-1);
        atSegment.setHostName(clientHostName);
        atSegment.setClientMachineIdentifier(-1L);
        bufferChain.addSegment(atSegment);
        CmbuBiSegment biSegment = CmbuBiSegment.create(CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        biSegment.setLength((short)450);
        biSegment.setDataCompressionCapability(dvDataSource.getCompressionCapability());
        biSegment.setMoreApplicationFlags3((byte)-64);
        biSegment.setPointerEncodingCapability((byte)18);
        biSegment.setDataEncodingCapability((byte)-105);
        biSegment.setDataEncodingCapability2((byte)-56);
        biSegment.setApplicationFunctionFlags((byte)-126);
        biSegment.setMoreApplicationFunctionFlags1((byte)127);
        // Bit 2 is ORed into the fixed flag value only when Adabas column-name correlation ids are
        // enabled on the data source.
        byte moreAppFlags1 = (byte)(-24 | (dvDataSource.getAdabasColumnNameCorrelationIds() ? 2 : 0));
        biSegment.setMoreApplicationFlags1(moreAppFlags1);
        biSegment.setMoreApplicationFlags2((byte)62);
        biSegment.setProcessingFunctionFlags(12525711);
        // Adds flag 16 only for XA-enabled data sources. Transaction manager type 4 is set only
        // when a transaction manager is configured.
        if (dvDataSource.getXaEnabled())
            biSegment.addMoreApplicationFunctionFlags3((byte)16);
        if (dvDataSource.getXaTransactionManager() != null)
            biSegment.setTransactionManagerType((byte)4);
        biSegment.setOdbcCatalogLevel((byte)7);
        biSegment.setMaximumBufferSize(dvDataSource.getMaximumBufferSize());
        biSegment.setDbmsType(dvDataSource.getDatabaseType().value());
        biSegment.setMaxColumns((short)20000);
        biSegment.setLookasideConversionBufferSize((short)400);
        biSegment.setCurrentFunctionalLevel((byte)4);
        biSegment.setLobFunctionalityRequested((byte)-128);
        biSegment.setMaxSqlStringLength(2097152);
        biSegment.setMapReduceEnabled(dvDataSource.isMapReduceClientEnabled());
        // The count is narrowed to a byte, so values above 127 wrap. For example, 200 is sent as
        // -56.
        biSegment.setMapReduceMaximumTasks((byte)mapReduceConnectionCount);
        bufferChain.addSegment(biSegment);
        return biSegment;
    }

    /**
     * Builds a base, LG and AL chain in which the password is not XOR-encoded as in the plain
     * logon. It is decrypted to characters and then AES-encrypted with dhB through
     * CryptoUtils.aesEncrypt. Only the part before a slash is used as the password here.
     */
    public CmbuBufferChain createLogonDhBufferChain(DvDataSource dvDataSource, DvCredentials dvCredentialsIn, byte[] dhB, String clientHostName, String clientUserName, String clientExeDirectoryName, CharsetProxy charset, String connectString) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        CmbuBufferChain bufferChain = new CmbuBufferChain(3, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        bufferChain.addCmbuBaseSegment();
        CmbuLgSegment lgSegment = fillLogonAlAndLgSegments(dvDataSource, clientHostName, clientUserName, clientExeDirectoryName, charset, connectString, bufferChain);
        DvCredentials dvCredentials = (dvCredentialsIn != null) ? dvCredentialsIn : dvDataSource.getDvCredentials();
        lgSegment.setUserId(dvCredentials.getUser());
        if (dvDataSource.getEncodeUser() || CryptoUtils.isEncrypted(dvCredentials.getUser().toCharArray())) {
            byte[] encodedUser = encryptPasswordToBytes(dvCredentials.getUser().toCharArray(), Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
            lgSegment.setUserIdBytes(encodedUser);
            byte logonFlags = lgSegment.getLogonFlags();
            lgSegment.setLogonFlags((byte)(logonFlags | 0x1));
        }
        String passwordAndNewPsw = new String(dvCredentials.getPassword());
        String password = passwordAndNewPsw;
        char[] newPassword = null;
        int slash = passwordAndNewPsw.indexOf('/');
        if (slash > 0)
            password = passwordAndNewPsw.substring(0, slash);
        // If the password is already in the hex-encoded form it is decoded first, and upper-cased
        // when the data source requests it. Otherwise it is used as given.
        char[] pwdChars = decryptPasswordToChars(password.toCharArray(), dvDataSource.getPasswordToUpperCase());
        // Unlike the plain logon, the 8-limit here counts characters rather than encoded bytes,
        // and there is no padding.
        if (pwdChars.length <= 8) {
            byte[] encryptedPassword = CryptoUtils.aesEncrypt(dhB, pwdChars);
            lgSegment.setAesEncryptedPassword(encryptedPassword);
        } else {
            assert dvCredentials.getNotUpperCased() != null;
            passwordAndNewPsw = new String(dvCredentials.getNotUpperCased().getPassword());
            password = passwordAndNewPsw;
            slash = passwordAndNewPsw.indexOf('/');
            if (slash > 0)
                password = passwordAndNewPsw.substring(0, slash);
            // The passphrase is taken from the credentials that were not upper-cased and is
            // decoded without upper-casing. The length sent is the character count, not the
            // encrypted byte count.
            char[] pfChars = decryptPasswordToChars(password.toCharArray(), false);
            byte logonFlags = lgSegment.getLogonFlags();
            lgSegment.setLogonFlags((byte)(logonFlags | 0x2));
            byte[] encryptedPassword = CryptoUtils.aesEncrypt(dhB, pfChars);
            lgSegment.setAesEncryptedPassphrase(encryptedPassword);
            lgSegment.setPassphraseLength((short)pfChars.length);
        }
        return bufferChain;
    }

    /**
     * Builds the usual base, AT, BI, LG and AL segments, then appends a KT segment carrying the
     * kBlob. No password or passphrase is set, and the LG segment's Kerberos flags are set to -96
     * (0xA0).
     */
    public CmbuBufferChain createLogonKerberosBufferChain(DvDataSource dvDataSource, DvCredentials dvCredentialsIn, byte[] kBlob, int mapReduceConnectionCount, String clientHostName, String clientUserName, String clientExeDirectoryName, int clientProcessorCount, CharsetProxy charset, String connectString) throws SQLException {
        CmbuBufferChain bufferChain = new CmbuBufferChain(5, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        fillLogonAtAndBiSegments(dvDataSource, mapReduceConnectionCount, clientHostName, clientProcessorCount, bufferChain);
        CmbuLgSegment lgSegment = fillLogonAlAndLgSegments(dvDataSource, clientHostName, clientUserName, clientExeDirectoryName, charset, connectString, bufferChain);
        DvCredentials dvCredentials = (dvCredentialsIn != null) ? dvCredentialsIn : dvDataSource.getDvCredentials();
        lgSegment.setUserId(dvCredentials.getUser());
        if (dvDataSource.getEncodeUser() || CryptoUtils.isEncrypted(dvCredentials.getUser().toCharArray())) {
            byte[] encodedUser = encryptPasswordToBytes(dvCredentials.getUser().toCharArray(), Charsets.IBM_DEFAULT, dvDataSource.getPasswordToUpperCase());
            lgSegment.setUserIdBytes(encodedUser);
            byte logonFlags = lgSegment.getLogonFlags();
            lgSegment.setLogonFlags((byte)(logonFlags | 0x1));
        }
        lgSegment.setKerberosFlags((byte)-96);
        CmbuKtSegment ktSegment = new CmbuKtSegment(kBlob, CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        bufferChain.addSegment(ktSegment);
        return bufferChain;
    }

    /**
     * Creates an AL segment and an LG segment. The AL segment is embedded in the LG segment and
     * also appended to the chain after it. Callers OR further bits into the logon flags set here,
     * so they read the flags before writing them.
     */
    private CmbuLgSegment fillLogonAlAndLgSegments(DvDataSource dvDataSource, String clientHostName, String clientUserName, String clientExeDirectoryName, CharsetProxy charset, String connectString, CmbuBufferChain bufferChain) {
        CmbuAlSegment alBuffer = CmbuAlSegment.create(CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        alBuffer.setSubsystemName(dvDataSource.getSubsystem());
        alBuffer.setPlanName(dvDataSource.getPlan());
        alBuffer.setFunctionName("OPEN");
        alBuffer.setDbrmName(dvDataSource.getDatabaseRequestModule());
        alBuffer.setDbrmTimestamp(new byte[] { 13, -98, 126, 45, 8, -15, -16, -15 });
        alBuffer.setCatalogPrefix(dvDataSource.getCatalogPrefixString());
        alBuffer.setOdbcVersion((byte)DvVersion.getDriverMajorVersion());
        alBuffer.setOdbcRelease((byte)DvVersion.getDriverMinorVersion());
        // The driver's compile time is split into calendar fields for the AL segment.
        long lastCompiled = DvVersion.getCompileTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastCompiled);
        // Keeps the last four decimal digits of the maintenance version; for example, 123456
        // becomes 3456.
        alBuffer.setOdbcModification((short)(DvVersion.getMaintVersion() % 10000L));
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The year is sent as an
        // offset from 1900 and the month is moved from 0-based to 1-based.
        alBuffer.setOdbcCompileYear((byte)(cal.get(1) - 1900));
        alBuffer.setOdbcCompileMonth((byte)(cal.get(2) + 1));
        alBuffer.setOdbcCompileDay((byte)cal.get(5));
        CmbuLgSegment lgSegment = CmbuLgSegment.create(CmbuCharacterConversion.valueOf(Charsets.IBM_DEFAULT, dvDataSource));
        lgSegment.setLanId(clientUserName);
        lgSegment.setDomainName("NOT AVAILABLE");
        lgSegment.setDriverVersionLevelNumber((byte)DvVersion.getDriverMajorVersion());
        lgSegment.setHostName(clientHostName);
        lgSegment.setApplicationName(dvDataSource.getApplicationName());
        lgSegment.setApplicationModuleName("JAVA.EXE");
        lgSegment.setGenericConnectionName("");
        lgSegment.setGenericTransactionName(dvDataSource.getCicsTransactionName());
        lgSegment.setExeDirectoryName(clientExeDirectoryName);
        lgSegment.setXmlColumnDatatype(CmbuLgSegment.XmlColumnDatatype.CLOB);
        lgSegment.setEmbeddedAlSegment(alBuffer);
        lgSegment.setOdbcData(connectString);
        boolean inSideStudio = (new Environment()).insideStudio();
        boolean isSuperUser = Boolean.parseBoolean(System.getProperty("DV_DRIVER_CLIENT_SUPERUSER"));
        // Bit 0x10 is always set. Bit 8 is set when the DV_DRIVER_CLIENT_SUPERUSER property is
        // true or the code runs inside the studio. Bit 4 needs the same condition and also
        // requires that server trace is not deactivated. For example, a superuser with trace
        // active gives 0x10 | 8 | 4 = 0x1C.
        lgSegment.setLogonFlags((byte)(0x10 | ((!isSuperUser && !inSideStudio) ? 0 : 8) | ((!isSuperUser && !inSideStudio) || dvDataSource.getDeactivateServerTrace() ? 0 : 4)));
        lgSegment.setUserParameter(dvDataSource.getUserParam());
        lgSegment.setCcsid(Charsets.toCcsidFromCharset(charset));
        String specialClientProp = System.getProperty("DV_DRIVER_CLIENT_APPLICATION", "");
        boolean insideSpark;
        // Only the exact values "AZK" and "QMF" pick a special key. Any other value, including the
        // default empty string, leaves the key unset.
        switch (specialClientProp) {
            case "AZK":
                lgSegment.setSpecialKeyAzk();
                break;
            case "QMF":
                lgSegment.setSpecialKeyQmf();
                break;
        } 
        insideSpark = (new Environment()).insideSpark();
        boolean isZos = SystemUtils.IS_OS_ZOS;
        // On z/OS inside Spark the AZK key is set even when the property chose QMF or nothing.
        if (isZos && insideSpark)
            lgSegment.setSpecialKeyAzk();
        bufferChain.addSegment(lgSegment);
        bufferChain.addSegment(alBuffer);
        return lgSegment;
    }

    /**
     * Shortcut that sends an empty VPD group name and zero for the VPD timeout, thread count and
     * member count.
     */
    public CmbuHlBuffer createSqlBuffer(String sql, CmbuFactoryArgs params, int mrClientNo, int mrClientCount) {
        return createSqlBuffer(sql, params, mrClientNo, mrClientCount, "", (short)0, (byte)0, (byte)0);
    }

    /**
     * Statement type -23 with flags 32. The map-reduce client number and count are narrowed to
     * bytes, so values above 127 wrap.
     */
    public CmbuHlBuffer createSqlBuffer(String sql, CmbuFactoryArgs params, int mrClientNo, int mrClientCount, String vpdGroupName, short vpdGroupFormationTimeout, byte vpdIoThreads, byte vpdMemberCount) {
        CmbuHlSqlBuffer hlBuffer = CmbuHlSqlBuffer.create(sql, params.charset);
        init(hlBuffer, -23, params, 32);
        CmbuHlBody body = hlBuffer.getBody();
        body.setMapReduceClientNumber((byte)mrClientNo);
        body.setMapReduceClientCount((byte)mrClientCount);
        body.setVpdGroupName(vpdGroupName);
        body.setVpdGroupFormationTimeout(vpdGroupFormationTimeout);
        body.setVpdIoThreads(vpdIoThreads);
        body.setVpdMemberCount(vpdMemberCount);
        return hlBuffer;
    }

    /**
     * Statement type 4 with the args' section number and flags 32.
     */
    public CmbuHlBuffer createFetchBuffer(CmbuFactoryArgs params) {
        return createHlBuffer(4, params);
    }

    /**
     * Statement type 5, otherwise built the same way as the fetch buffer.
     */
    public CmbuHlBuffer createCloseCursorBuffer(CmbuFactoryArgs params) {
        return createHlBuffer(5, params);
    }

    /**
     * Shared by the plain buffers that carry neither SQL text nor parameters. All of them use
     * flags 32.
     */
    private CmbuHlBuffer createHlBuffer(int statementType, CmbuFactoryArgs params) {
        CmbuHlBuffer hlBuffer = CmbuHlBuffer.create(params.charset);
        init(hlBuffer, statementType, params, 32);
        return hlBuffer;
    }

    public CmbuHlPreparedStatementBuffer createPsQueryBuffer(String query, short parameterCount, CmbuFactoryArgs params, int mrClientNumber, int mrClientCount, String vpdGroupName, short vpdGroupFormationTimeout, byte vpdIoThreads, byte vpdMemberCount) throws SQLException {
        // At least one parameter slot is allocated, so a query with no markers still gets a
        // one-entry descriptor.
        CmbuHlPreparedStatementBuffer hlBuffer = CmbuHlPreparedStatementBuffer.create(query, (short)Math.max(1, parameterCount), params.charset);
        // Statement type 65460 does not fit in a short. When init narrows it, it becomes 65460 -
        // 65536 = -76.
        init(hlBuffer, 65460, params, 32);
        CmbuHlBody body = hlBuffer.getBody();
        body.setMapReduceClientNumber((byte)mrClientNumber);
        body.setMapReduceClientCount((byte)mrClientCount);
        body.setVpdGroupName(vpdGroupName);
        body.setVpdGroupFormationTimeout(vpdGroupFormationTimeout);
        body.setVpdIoThreads(vpdIoThreads);
        body.setVpdMemberCount(vpdMemberCount);
        return hlBuffer;
    }

    /**
     * When truncate is set, only the shortened form of the call text from truncateCallStatement
     * goes into the buffer. Only parameters flagged isBaseSQLVAR get values; the others keep the
     * positions the buffer was created with.
     */
    public CmbuHlCallableStatementBuffer createCallableQueryBuffer(String sql, List<DvPreparedStatement.TypedValue> parameters, boolean truncate, CmbuFactoryArgs params) throws SQLException {
        CmbuHlCallableStatementBuffer hlBuffer = CmbuHlCallableStatementBuffer.create(truncate ? truncateCallStatement(sql) : sql, parameters, params.charset);
        // 65513 narrows to 65513 - 65536 = -23, the same statement type createSqlBuffer passes
        // directly.
        init(hlBuffer, 65513, params, 32);
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i).isBaseSQLVAR)
                hlBuffer.setValue(i, parameters.get(i));
        }
        return hlBuffer;
    }

    /**
     * Keeps the text up to and including the first '(' and appends "...". For example, "CALL
     * P(1,2)" becomes "CALL P(...". Text with no '(', or with "()", such as "CALL P()", is
     * returned whole.
     */
    private String truncateCallStatement(String sql) {
        int leftParen = sql.indexOf('(') + 1;
        String elipsis = "...";
        if (leftParen == 0 || sql.charAt(leftParen) == ')') {
            leftParen = sql.length();
            elipsis = "";
        }
        return sql.substring(0, leftParen) + elipsis;
    }

    /**
     * Statement type 277. As with commit, the statement and section numbers are then zeroed on the
     * buffer.
     */
    public CmbuHlBuffer createRollbackBuffer(CmbuFactoryArgs params) {
        CmbuHlBuffer buf = createHlBuffer(277, params);
        buf.setStatementNumber((short)0);
        buf.setSectionNumber((short)0);
        return buf;
    }

    /**
     * Uses the same statement type as XaOperation.RECOVER (65474, which narrows to -62), with the
     * statement and section numbers zeroed.
     */
    public CmbuHlBuffer createXaRecoverBuffer(CmbuFactoryArgs params) {
        CmbuHlBuffer buf = createHlBuffer(65474, params);
        buf.setStatementNumber((short)0);
        buf.setSectionNumber((short)0);
        return buf;
    }

    /**
     * Statement type 3. The update variant below differs only in using type 15, the same type as a
     * prepared batch.
     */
    public CmbuHlParamsBuffer createParamsBuffer(List<DvPreparedStatement.TypedValue> parameters, CmbuFactoryArgs params) throws SQLException {
        return createParamsBuffer(3, parameters, params);
    }

    public CmbuHlParamsBuffer createParamsBufferForUpdate(List<DvPreparedStatement.TypedValue> parameters, CmbuFactoryArgs params) throws SQLException {
        return createParamsBuffer(15, parameters, params);
    }

    /**
     * Maps each XA verb to its statement type. All of these exceed the short range and are
     * narrowed by init; START, for example, becomes 65479 - 65536 = -57.
     */
    public enum XaOperation {
        START(65479),
        END(65478),
        COMMIT(65476),
        PREPARE(65477),
        ROLLBACK(65475),
        RECOVER(65474),
        FORGET(65473);

        public final int statementType;

        XaOperation(int statementType) {
            this.statementType = statementType;
        }
    }

    /**
     * Sends seven parameters in a fixed order: format id, global transaction id length, branch
     * qualifier length, the packed 128-byte xid, an xid hash, the XA flags, and the same hash
     * again. The two ids are copied back to back into the zero-filled array, so their lengths
     * together must not exceed 128 or arraycopy throws. JTA limits each id to 64 bytes.
     */
    public CmbuHlParamsBuffer createXaParamsBuffer(XaOperation xaop, Xid xid, int flags, CmbuFactoryArgs params) throws SQLException, UnsupportedEncodingException {
        List<DvPreparedStatement.TypedValue> parameters = new ArrayList<>();
        DvPreparedStatement.TypedValue formatIdParam = new DvPreparedStatement.TypedValue(496, CmbuBuffer.FieldType.INT.length());
        formatIdParam.value = xid.getFormatId();
        parameters.add(formatIdParam);
        DvPreparedStatement.TypedValue gtridLengthParam = new DvPreparedStatement.TypedValue(496, CmbuBuffer.FieldType.INT.length());
        byte[] gtrid = xid.getGlobalTransactionId();
        gtridLengthParam.value = gtrid.length;
        parameters.add(gtridLengthParam);
        DvPreparedStatement.TypedValue bqualLengthParam = new DvPreparedStatement.TypedValue(496, CmbuBuffer.FieldType.INT.length());
        byte[] bqual = xid.getBranchQualifier();
        bqualLengthParam.value = bqual.length;
        parameters.add(bqualLengthParam);
        byte[] xidBytes = new byte[128];
        System.arraycopy(gtrid, 0, xidBytes, 0, gtrid.length);
        System.arraycopy(bqual, 0, xidBytes, gtrid.length, bqual.length);
        DvPreparedStatement.TypedValue xidParam = new DvPreparedStatement.TypedValue(452, xidBytes.length);
        // The xid bytes are carried as a string decoded with the connection charset's name. An
        // unknown charset name raises UnsupportedEncodingException.
        xidParam.value = new String(xidBytes, params.charset.getCharsetProxy().name());
        parameters.add(xidParam);
        String algorithm = "MD5";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw throwingSQLException(e, "Can't get message digest algorithm \"%s\"", "MD5");
        } 
        // Fold the digest of the xid into a single int
        byte[] digest = md.digest(xidBytes);
        // An MD5 digest is 16 bytes, so the loop reads four big-endian ints at offsets 0, 4, 8 and
        // 12, and the hash is their XOR.
        ByteBuffer digbb = ByteBuffer.wrap(digest);
        int xidhash = 0;
        for (int i = 0; i < digest.length; i += 4) {
            int int1 = digbb.getInt(i);
            xidhash ^= int1;
        } 
        DvPreparedStatement.TypedValue xidHashParam = new DvPreparedStatement.TypedValue(496, CmbuBuffer.FieldType.INT.length());
        xidHashParam.value = xidhash;
        parameters.add(xidHashParam);
        DvPreparedStatement.TypedValue xaFlagsParam = new DvPreparedStatement.TypedValue(496, CmbuBuffer.FieldType.INT.length());
        xaFlagsParam.value = flags;
        parameters.add(xaFlagsParam);
        DvPreparedStatement.TypedValue xidHash2Param = new DvPreparedStatement.TypedValue(496, CmbuBuffer.FieldType.INT.length());
        xidHash2Param.value = xidhash;
        parameters.add(xidHash2Param);
        // The XA verb's statement type is the only thing that differs between XA requests built
        // here.
        CmbuHlParamsBuffer xaParamsBuffer = createParamsBuffer(xaop.statementType, parameters, params);
        return xaParamsBuffer;
    }

    /**
     * Statement type 65465, which narrows to -71.
     */
    public CmbuHlParamsBuffer createFetchLobBuffer(List<DvPreparedStatement.TypedValue> parameters, CmbuFactoryArgs params) throws SQLException {
        return createParamsBuffer(65465, parameters, params);
    }

    /**
     * Statement type 65454, which narrows to -82.
     */
    public CmbuHlParamsBuffer createAssignLobToLobLocatorBuffer(List<DvPreparedStatement.TypedValue> parameters, CmbuFactoryArgs params) throws SQLException {
        return createParamsBuffer(65454, parameters, params);
    }

    /**
     * Statement type 65455, which narrows to -81.
     */
    public CmbuHlParamsBuffer createConcatLobBuffer(List<DvPreparedStatement.TypedValue> parameters, CmbuFactoryArgs params) throws SQLException {
        return createParamsBuffer(65455, parameters, params);
    }

    /**
     * Shared builder for every parameter request. It stamps flags 32 and the given type, then
     * writes values only for parameters flagged isBaseSQLVAR.
     */
    private CmbuHlParamsBuffer createParamsBuffer(int statementType, List<DvPreparedStatement.TypedValue> parameters, CmbuFactoryArgs params) throws SQLException {
        CmbuHlParamsBuffer hlBuffer = CmbuHlParamsBuffer.create(parameters, params.charset);
        init(hlBuffer, statementType, params, 32);
        for (int i = 0; i < parameters.size(); i++) {
            DvPreparedStatement.TypedValue param = parameters.get(i);
            if (param.isBaseSQLVAR)
                hlBuffer.setValue(i, param);
        }
        return hlBuffer;
    }

    /**
     * Cuts the bytes from realParams' position to its limit into chunks of mxbu - 1130 bytes, one
     * buffer per chunk. With 5000 bytes and mxbu 3130 the chunks are 2000 "N", 2000 "C" and 1000
     * "C". An empty range gives an empty list. mxbu must exceed 1130, or the chunk size is not
     * positive.
     */
    public List<CmbuHlBuffer> createPutNextSegmentBuffers(DvLogger logger, ByteBuffer realParams, int mxbu, CmbuFactoryArgs params) throws SQLException {
        List<CmbuHlBuffer> buffers = new ArrayList<>();
        int bufferSizeWithoutLobData = 1130;
        int chunkSize = mxbu - 1130;
        int bytesLeft = 0;
        int realChunkSize = 0;
        int sizeOfSqldaPlusParams = realParams.limit() - realParams.position();
        int chunkOffset = realParams.position();
        // Send the parameter data in chunks that fit into the maximum buffer size
        for (bytesLeft = sizeOfSqldaPlusParams; bytesLeft > 0; bytesLeft -= realChunkSize) {
            List<DvPreparedStatement.TypedValue> parameters = new ArrayList<>();
            DvPreparedStatement.TypedValue newOrContinue = new DvPreparedStatement.TypedValue(452, 1);
            // "N" marks the first chunk, detected because nothing has been consumed yet. Every
            // later chunk gets "C".
            newOrContinue.value = (bytesLeft == sizeOfSqldaPlusParams) ? "N" : "C";
            parameters.add(newOrContinue);
            DvPreparedStatement.TypedValue paramOrMarker = new DvPreparedStatement.TypedValue(452, 1);
            paramOrMarker.value = "P";
            parameters.add(paramOrMarker);
            DvPreparedStatement.TypedValue totalSizeParam = new DvPreparedStatement.TypedValue(496, CmbuBuffer.FieldType.INT.length());
            // Every chunk repeats the total size, so each buffer states how much data the whole
            // sequence carries.
            totalSizeParam.value = sizeOfSqldaPlusParams;
            parameters.add(totalSizeParam);
            DvPreparedStatement.TypedValue chunkSizeParam = new DvPreparedStatement.TypedValue(496, CmbuBuffer.FieldType.INT.length());
            realChunkSize = Math.min(bytesLeft, chunkSize);
            chunkSizeParam.value = realChunkSize;
            parameters.add(chunkSizeParam);
            DvPreparedStatement.TypedValue dataParam = new DvPreparedStatement.TypedValue(404, -1);
            byte[] dataBytes = new byte[realChunkSize];
            // The position is set from chunkOffset before each read, so the chunks follow each
            // other without gaps.
            realParams.position(chunkOffset);
            realParams.get(dataBytes);
            dataParam.value = new CmbuStreamDescriptor(new ByteArrayInputStream(dataBytes), dataBytes.length);
            parameters.add(dataParam);
            // Statement type 65466, which narrows to -70.
            CmbuHlParamsBuffer chunkBuffer = createParamsBuffer(65466, parameters, params);
            // A full chunk is expected to fill the buffer exactly to mxbu, which holds only while
            // 1130 matches the real per-buffer overhead.
            if (realChunkSize == chunkSize) {
                assert chunkBuffer.getByteBuffer().limit() == mxbu;
            } else {
                assert chunkBuffer.getByteBuffer().limit() <= mxbu;
            }
            // Overrides the descriptor entries after creation: scale 1 for the two one-character
            // fields, scale 4 for the two int fields, and -1 length, scale and precision with zero
            // extended length for the data stream field.
            chunkBuffer.getSqldaBuffer().getSqlVar(0).setScale((byte)1);
            chunkBuffer.getSqldaBuffer().getSqlVar(1).setScale((byte)1);
            chunkBuffer.getSqldaBuffer().getSqlVar(2).setScale((byte)4);
            chunkBuffer.getSqldaBuffer().getSqlVar(3).setScale((byte)4);
            chunkBuffer.getSqldaBuffer().getSqlVar(4).setLength(-1);
            chunkBuffer.getSqldaBuffer().getSqlVar(4).setScale((byte)-1);
            chunkBuffer.getSqldaBuffer().getSqlVar(4).setPrecision((byte)-1);
            chunkBuffer.getSqldaBuffer().getSqlVar(4).setExtendedLength(0);
            logger.trace(DvMarkers.BUFFER_PARAM, chunkBuffer.getBytes(), chunkBuffer.getByteBuffer().limit(), params.charset.getCharsetProxy(), "chunk", (Object[])null);
            logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, chunkBuffer, "%s Chunk: ", getSimpleString());
            buffers.add(chunkBuffer);
            // Advancing the offset by the chunk just read matches the decrease of bytesLeft in the
            // loop header.
            chunkOffset += realChunkSize;
        }
        return buffers;
    }

    /**
     * Sends an oversized prepared execute as chunked parameter data taken from the descriptor
     * offset to the end of the full buffer. A final empty update-type params buffer with execution
     * flags 2 set to -128 (0x80) follows as the last piece.
     */
    public List<CmbuHlBuffer> createPreparedStatementSplitBuffers(DvLogger logger, CmbuHlParamsBuffer fullExecBuffer, int mxbu, CmbuFactoryArgs params) throws SQLException {
        int startOfSqldaPlusParams = fullExecBuffer.getSqldaBuffer().getOffset();
        int sizeOfSqldaPlusParams = fullExecBuffer.getByteBuffer().limit() - startOfSqldaPlusParams;
        // Wrapping with an offset sets the position to the descriptor start and the limit to the
        // end of the data, which is the range createPutNextSegmentBuffers reads.
        ByteBuffer realParams = ByteBuffer.wrap(fullExecBuffer.getByteBuffer().array(), startOfSqldaPlusParams, sizeOfSqldaPlusParams);
        byte[] array = realParams.array();
        logger.trace(DvMarkers.BUFFER_PARAM, array, realParams.limit(), params.charset.getCharsetProxy(), "realParams", (Object[])null);
        List<CmbuHlBuffer> buffers = createPutNextSegmentBuffers(logger, realParams, mxbu, params);
        List<DvPreparedStatement.TypedValue> withoutParams = new ArrayList<>();
        CmbuHlParamsBuffer lastBuffer = getFactory().createParamsBufferForUpdate(withoutParams, params);
        lastBuffer.setExecutionFlags2((byte)-128);
        logger.trace(DvMarkers.BUFFER_PARAM, lastBuffer.getBytes(), lastBuffer.getByteBuffer().limit(), params.charset.getCharsetProxy(), "last chunk", (Object[])null);
        logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, lastBuffer, "%s Last piece: ", getSimpleString());
        buffers.add(lastBuffer);
        return buffers;
    }

    /**
     * Works like the prepared-statement split, but the final piece is a SQL buffer holding
     * nativeSql with map-reduce number and count zero, also marked with execution flags 2 of -128.
     */
    public List<CmbuHlBuffer> createCallableStatementSplitBuffers(DvLogger logger, CmbuHlCallableStatementBuffer fullCallableBuffer, String nativeSql, int mxbu, CmbuFactoryArgs params) throws SQLException {
        int startOfSqldaPlusParams = fullCallableBuffer.getSqlda().getOffset();
        int sizeOfSqldaPlusParams = fullCallableBuffer.getByteBuffer().limit() - startOfSqldaPlusParams;
        ByteBuffer realParams = ByteBuffer.wrap(fullCallableBuffer.getByteBuffer().array(), startOfSqldaPlusParams, sizeOfSqldaPlusParams);
        byte[] array = realParams.array();
        logger.trace(DvMarkers.BUFFER_PARAM, array, realParams.limit(), params.charset.getCharsetProxy(), "realParams", (Object[])null);
        List<CmbuHlBuffer> buffers = createPutNextSegmentBuffers(logger, realParams, mxbu, params);
        CmbuHlBuffer lastBuffer = createSqlBuffer(nativeSql, params, 0, 0);
        lastBuffer.setExecutionFlags2((byte)-128);
        logger.trace(DvMarkers.BUFFER_PARAM, lastBuffer.getBytes(), lastBuffer.getByteBuffer().limit(), params.charset.getCharsetProxy(), "last chunk", (Object[])null);
        logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, lastBuffer, "%s Last piece: ", getSimpleString());
        buffers.add(lastBuffer);
        return buffers;
    }

    /**
     * Statement type 854, with section 51 set through params.setSectionNumber.
     */
    public CmbuHlBuffer createSavepointBuffer(CmbuFactoryArgs params) {
        return createHlBuffer(854, params.setSectionNumber(51));
    }

    /**
     * Builds a standalone AL buffer, not an HL buffer, so no init stamping or timestamp applies.
     */
    public CmbuAlBuffer createCloseConnectionBuffer(CmbuCharacterConversion charset) {
        CmbuAlBuffer buffer = CmbuAlBuffer.create(charset);
        buffer.setFunctionName("CLOSE");
        buffer.setCloseType("SYNC");
        return buffer;
    }

    /**
     * Packs as many log events as fit in maxBufferSize after a 628-byte header and a 12-byte body
     * prefix, so entries start at offset 640. With a limit of 1000 and entries of 200, 150 and
     * 100, the first two fit (total 362), the third would reach 1090, and packing stops there.
     * Packed events are removed from the collection and the rest are left for a later call.
     */
    public CmbuBuffer createTraceDataBuffer(Collection<LogEvent> events, int maxBufferSize) {
        List<CmbuTraceDataEntry> entries = new ArrayList<>();
        int totalTraceBodySize = 12;
        for (LogEvent logEvent : events) {
            CmbuTraceDataEntry entry = CmbuTraceDataEntry.create(logEvent);
            if (628 + totalTraceBodySize + entry.size() > maxBufferSize)
                break;
            totalTraceBodySize += entry.size();
            entries.add(entry);
            events.remove(logEvent);
        }
        // Returns null when there are no events or when the first entry alone does not fit.
        if (entries.isEmpty())
            return null;
        CmbuFullBuffer buffer = CmbuFullBuffer.create(628 + totalTraceBodySize);
        buffer.setFunctionCode((byte)16);
        int entryOffset = 640;
        for (CmbuTraceDataEntry entry : entries) {
            buffer.put(entryOffset, entry.getBytes());
            entryOffset += entry.size();
        }
        return buffer;
    }

    /**
     * Decodes the hex form made by encryptPasswordToChars. It skips the two-character prefix,
     * reads each following pair as hex, XORs it with KEYS[j % 8], and optionally upper-cases the
     * result. Input that is not in this form is returned unchanged. A parse failure or a trailing
     * odd character is caught and also returns the input unchanged.
     */
    char[] decryptPasswordToChars(char[] cipherText, boolean passwordToUpperCase) {
        if (!isEncrypted(cipherText))
            return cipherText;
        String strOut = "";
        int num = cipherText.length;
        int j = 0;
        for (int i = 2; i < num; i += 2) {
            char ch;
            String tmp = String.valueOf(cipherText, i, 2);
            try {
                ch = (char)(Integer.parseInt(tmp, 16) ^ KEYS[j % 8]);
                if (passwordToUpperCase)
                    ch = Character.toUpperCase(ch);
            } catch (Exception e) {
                System.out.println(e.getClass().getName());
                return cipherText;
            }
            strOut = strOut + ch;
            j++;
        }
        // Strips the trailing blanks that encryptPasswordToChars adds to short inputs. '@' is used
        // on OS/390 and a space elsewhere.
        char blankCh = isOs390() ? '@' : ' ';
        return Strings.stripEndChars(strOut, blankCh).toCharArray();
    }

    /**
     * Produces the XOR-encoded password bytes placed in logon segments. An input already in hex
     * form is decoded first, and only that path applies upper-casing; plain input is encoded as
     * given. The result is padded to at least 8 bytes, so "abc" in a single-byte charset yields 3
     * data bytes and 5 padding bytes.
     */
    byte[] encryptPasswordToBytes(char[] value, CharsetProxy charset, boolean passwordToUpperCase) {
        char[] password = isEncrypted(value) ? decryptPasswordToChars(value, passwordToUpperCase) : value;
        byte[] pwd = String.valueOf(password).getBytes(charset.getCharset());
        // At least 8 bytes, padded with blanks
        byte[] obf = new byte[Math.max(8, pwd.length)];
        for (int i = 0; i < pwd.length; i++)
            obf[i] = (byte)(KEYS[i % KEYS.length] ^ pwd[i]);
        // The padding byte is a space encoded in the same charset as the password, and it gets the
        // same XOR treatment.
        byte spaceByte = " ".getBytes(charset.getCharset())[0];
        for (int i = pwd.length; i < obf.length; i++)
            obf[i] = (byte)(KEYS[i % KEYS.length] ^ spaceByte);
        return obf;
    }

    // Prefix marking an encrypted value: 's' in EBCDIC or ASCII
    private static final int LOWER_CASE_S = isOs390() ? 162 : 115;

    /**
     * Encodes plain text as the hex form recognized by isEncrypted: the hex of LOWER_CASE_S
     * followed by two hex digits per XORed byte. "ab" is padded to "ab  " and becomes 2 + 8 = 10
     * characters. Input already in that form is returned unchanged. The bytes come from the
     * platform default charset.
     */
    char[] encryptPasswordToChars(char[] plainText) {
        if (isEncrypted(plainText))
            return plainText;
        String strIn = String.valueOf(plainText);
        int num = strIn.length();
        if (num == 0)
            return EMPTY_CHAR_ARRAY;
        if (num < 4)
            for (int i = num; i < 4; i++)
                strIn = strIn + " ";
        byte[] inChars = strIn.getBytes();
        String strOut = Integer.toHexString(LOWER_CASE_S);
        for (int i = 0; i < inChars.length; i++) {
            int tmpi = inChars[i] & 0xFF;
            String tmp = Integer.toHexString(tmpi ^ KEYS[i % 8]);
            // Keeps every byte at exactly two digits, which decryptPasswordToChars relies on when
            // it reads fixed pairs.
            if (tmp.length() == 1)
                strOut = strOut + "0";
            strOut = strOut + tmp;
        }
        return strOut.toCharArray();
    }

    /**
     * Sets the buffer-level flags and the last timestamp from the args, then the body fields.
     * Every HL builder in this class goes through here, except the batch segments, which call the
     * body overload directly.
     */
    private void init(CmbuHlBuffer hlBuffer, int statementType, CmbuFactoryArgs params, int flags) {
        hlBuffer.setFlags((byte)flags);
        hlBuffer.setTimeInMicroseconds(params.lastTimeMicros);
        init(hlBuffer.getBody(), statementType, params);
    }

    private void init(CmbuHlBody hlBody, int statementType, CmbuFactoryArgs params) {
        // The int type is narrowed to a short, which is how types above 32767 become negative.
        hlBody.setStatementType((short)statementType);
        hlBody.setSectionNumber((short)params.sectionNumber);
        hlBody.setStatementNumber((short)1615);
        hlBody.setExecutionFlags1((byte)-128);
        // Bit 0x8 is always set. Bit 4 is set when either user id is non-empty, since both ids
        // share that bit. For example, a generic id with no extended id gives 0x0C.
        hlBody.setExecutionFlags2((byte)(0x8 | ((params.genericUserId != null && !params.genericUserId.isEmpty()) ? 4 : 0) | ((params.extendedUserId != null && !params.extendedUserId.isEmpty()) ? 4 : 0)));
        if (params.genericUserId != null && !params.genericUserId.isEmpty())
            hlBody.setGenericUserId(params.genericUserId);
        if (params.extendedUserId != null && !params.extendedUserId.isEmpty())
            hlBody.setExtendedUserId(params.extendedUserId);
    }

    /**
     * Checks only the prefix: the text must be at least four characters, and its first two must
     * parse as hex equal to LOWER_CASE_S (for 115 that is "73"). Null, short or non-hex input
     * returns false.
     */
    public boolean isEncrypted(char[] string) {
        if (string == null)
            return false;
        int num = string.length;
        if (num < 4)
            return false;
        String tmp = String.valueOf(string, 0, 2);
        char ch;
        try {
            ch = (char)Integer.parseInt(tmp, 16);
        } catch (Exception e) {
            return false;
        }
        return (ch == LOWER_CASE_S);
    }

    /**
     * Decided by whether the os.name system property contains "390". It is also used in a static
     * initializer to pick the prefix value.
     */
    private static boolean isOs390() {
        return (System.getProperty("os.name").indexOf("390") != -1);
    }
}
