/*
 * Declares the contract for values that decode themselves from a ByteStream, together with the
 * type ids those values pass to their base constructors. BitStringValue uses BIT_TYPE,
 * BooleanValue uses BOOL_TYPE, TextValue uses TEXT_TYPE, and TypedValue passes 171, the value of
 * ARRAY_TYPE.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;

import java.sql.SQLException;

public interface StreamDecodable {

    String footprint = "$Revision$";

    /**
     * AbstractByteValue, BooleanValue and TypedValue each read a length first and set their null
     * flag when that length is negative.
     */
    void readFrom(ByteStream instr) throws SQLException;

    public static final int BIT_TYPE = 151;

    public static final int BOOL_TYPE = 152;

    public static final int TYPE_ID_153 = 153;

    public static final int TYPE_ID_154 = 154;

    public static final int TEXT_TYPE = 155;

    public static final int TYPE_ID_156 = 156;

    public static final int TYPE_ID_157 = 157;

    public static final int TYPE_ID_158 = 158;

    public static final int TYPE_ID_159 = 159;

    public static final int TYPE_ID_160 = 160;

    public static final int TYPE_ID_161 = 161;

    public static final int TYPE_ID_162 = 162;

    public static final int TYPE_ID_163 = 163;

    public static final int TYPE_ID_164 = 164;

    public static final int TYPE_ID_165 = 165;

    public static final int TYPE_ID_166 = 166;

    public static final int TYPE_ID_167 = 167;

    public static final int TYPE_ID_168 = 168;

    public static final int TYPE_ID_169 = 169;

    public static final int TYPE_ID_170 = 170;

    public static final int ARRAY_TYPE = 171;

    public static final int TYPE_ID_172 = 172;

    public static final int TYPE_ID_173 = 173;

    public static final int TYPE_ID_174 = 174;

}
