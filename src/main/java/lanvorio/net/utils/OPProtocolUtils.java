package lanvorio.net.utils;

import java.io.DataOutputStream;
import java.io.IOException;

import lanvorio.net.common.OPPrimeKey;

public class OPProtocolUtils
{
    /**
     * Returns 1 when the prime key is a name, 0 when it is an id.
     */
    public static final int getPrimeKeyFlag(OPPrimeKey primeKey)
    {
        return primeKey.isName() ? 1 : 0;
    }

    /**
     * Writes the prime key as its name or as its id.
     */
    public static final void writePrimeKeyFlag(final DataOutputStream out, final OPPrimeKey primeKey) throws IOException
    {
        if (primeKey.isName())
        {
            out.writeUTF(primeKey.name);
        }
        else
        {
            out.writeInt(primeKey.id);
        }
    }

    /**
     * Writes all prime keys as names or as ids, decided by the first key.
     */
    public static final void writePrimeKeyFlag(final DataOutputStream out, final OPPrimeKey[] primeKeys)
            throws IOException
    {
        if (primeKeys[0].isName())
        {
            for (int i = 0; i < primeKeys.length; i++)
            {
                out.writeUTF(primeKeys[i].name);
            }
        }
        else
        {
            for (int i = 0; i < primeKeys.length; i++)
            {
                out.writeInt(primeKeys[i].id);
            }
        }
    }

    public static int getTypeFromTemplateID(int templateId)
    {
        switch (templateId)
        {
        case 0x20:// AX
            return 0;
        case 0x21:// DX
            return 1;
        case 0x22:// I2
            return 2;
        case 0x23:// I4
            return 3;
        case 0x24:// R8
            return 4;
        default:
            return 0;
        }
    }

    public static int getTemplateIDFromType(int type)
    {
        switch (type)
        {
        case 0:// AX
            return 0x20;
        case 1:// DX
            return 0x21;
        case 2:// I2
            return 0x22;
        case 3:// I4
            return 0x23;
        case 4:// R8
            return 0x24;
        default:
            return 0;
        }
    }

    public static String getTypeNameFromTemplateID(int templateId)
    {
        if (0x20 == templateId) // AX
        {
            return "AX";
        }
        else if (0x21 == templateId) // DX
        {
            return "DX";
        }
        else if (0x22 == templateId) // I2
        {
            return "I2";
        }
        else if (0x23 == templateId) // I4
        {
            return "I4";
        }
        else if (0x24 == templateId) // R8
        {
            return "R8";
        }
        return "AX";
    }

    public static int getTemplateIDFromTypeName(String typeName)
    {
        if ("AX".equals(typeName))// AX
        {
            return 0x20;
        }
        else if ("DX".equals(typeName))// DX
        {
            return 0x21;
        }
        else if ("I2".equals(typeName))// I2
        {
            return 0x22;
        }
        else if ("I4".equals(typeName))// I4
        {
            return 0x23;
        }
        else if ("R8".equals(typeName))// R8
        {
            return 0x24;
        }
        return 0;
    }

    public static String getTypeNameFromID(String id)
    {
        if ("0".equals(id))// AX
        {
            return "AX";
        }
        else if ("1".equals(id))// DX
        {
            return "DX";
        }
        else if ("2".equals(id))// I2
        {
            return "I2";
        }
        else if ("3".equals(id))// I4
        {
            return "I4";
        }
        else if ("4".equals(id))// R8
        {
            return "R8";
        }
        return "AX";
    }
}
