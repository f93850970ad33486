package com.ibm.fluidquery.jdbc.sparksql.network;

import com.ibm.fluidquery.jdbc.sparksql.PacketReader;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

/**
 * Input of a connection whose SASL layer protects each message (Kerberos QOP): every frame on the
 * wire is a 4-byte length and a GSS token; the stream hands on the unwrapped bytes.
 */
public class GssInputStream extends InputStream
{
    private final InputStream innerStream;
    private final DataInputStream frames;
    private final GSSContext context;
    private final MessageProp prop;
    private byte[] plain;
    private int plainPos;

    public GssInputStream(PacketReader reader, InputStream innerStream, GSSContext context,
            MessageProp prop, int chunkSize, int bufLen)
    {
        this.innerStream = innerStream;
        this.frames = new DataInputStream(innerStream);
        this.context = context;
        this.prop = prop;
        // Each frame is unwrapped whole and handed on in the pieces the reader asks for, so the
        // reader's sizes (chunkSize, bufLen) set no limit here.
        this.plain = new byte[0];
    }

    /** The stream the wrapped frames come from. */
    public InputStream getInnerStream()
    {
        return innerStream;
    }

    @Override
    public int read() throws IOException
    {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException
    {
        if (0 == length)
            return 0;
        while (plainPos >= plain.length)
        {
            int frameLength;
            try
            {
                frameLength = frames.readInt();
            }
            catch (EOFException e)
            {
                return -1;
            }
            byte[] token = new byte[frameLength];
            frames.readFully(token);
            try
            {
                plain = context.unwrap(token, 0, frameLength, prop);
            }
            catch (GSSException e)
            {
                throw new IOException(e.getMessage(), e);
            }
            plainPos = 0;
        }
        int n = Math.min(length, plain.length - plainPos);
        System.arraycopy(plain, plainPos, bytes, offset, n);
        plainPos += n;
        return n;
    }

    @Override
    public int available()
    {
        return plain.length - plainPos;
    }
}
