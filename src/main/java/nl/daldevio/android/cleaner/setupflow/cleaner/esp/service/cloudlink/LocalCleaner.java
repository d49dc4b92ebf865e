/*
 * Value object for a cleaner found on the local network. Equality and hash combine the address
 * with the contents of the MAC array, so two instances built from separate arrays holding the same
 * bytes are equal and can serve as set or map keys. toString shows the host address and the MAC as
 * upper-case hex, using Hex.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * A cleaner on the local network: its address and its 6-byte MAC address, which together
 * identify it.
 */
public class LocalCleaner implements Serializable
{
    private InetAddress address;
    private byte[] macAddress;

    public LocalCleaner(InetAddress address, byte[] macAddress)
    {
        this.address = address;
        // The array is stored as given, not copied, so changing its bytes afterwards changes
        // equals and hashCode.
        this.macAddress = macAddress;
    }

    public byte[] getMacAddress()
    {
        return macAddress;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof LocalCleaner)) return false;
        LocalCleaner other = (LocalCleaner) o;
        // The address must not be null, since equals, hashCode and toString all call methods on
        // it.
        return address.equals(other.address) && Arrays.equals(macAddress, other.macAddress);
    }

    @Override
    public int hashCode()
    {
        return 31 * address.hashCode() + Arrays.hashCode(macAddress);
    }

    @Override
    public String toString()
    {
        return "LocalCleaner{" + address.getHostAddress() + ", " + Hex.bytesToHex(macAddress) + "}";
    }
}
