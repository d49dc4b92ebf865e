package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.task;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * CleanerLinkPasswordResult is a class representing the link
 * password data sent back by the cleaner.
 *
 * <p>If {@link #isSuccess()} returns true, the request was accepted
 * and {@link #password} will contain the link password.</p>
 */
public class CleanerLinkPasswordResult
{
    private static final byte RES_SUCCESS = 0x00;

    private boolean success;
    private byte[] password;



    /**
     * Returns null for a null response. Byte 0 is the status, and 0x00 means success, with the
     * remaining bytes forming the password. For example, [0x00,p1..p8] gives an 8-byte password.
     * An empty array throws BufferUnderflowException.
     */
    public static CleanerLinkPasswordResult fromResponse(byte[] response)
    {
        CleanerLinkPasswordResult result = null;

        if (response != null) {
            // Byte order has no effect because only single bytes are read.
            ByteBuffer bb =
                    ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN);

            result = new CleanerLinkPasswordResult();

            result.success = bb.get() == RES_SUCCESS;

            if (result.isSuccess()) {
                result.password = new byte[bb.remaining()];
                bb.get(result.password);
            }
        }

        return result;
    }


    /** Returns true if the cleaner accepted the request */
    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Returns the link password, or null if {@link #isSuccess()} is false */
    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }
}
