/*
 * Helpers for protocol fields: whether a prime key is sent as a name or as an id, and how record
 * type codes, template ids and the type names AX, DX, I2, I4 and R8 map onto each other through
 * OPNetConst. Unknown input falls back to 0 for numeric results and to "AX" for names.
 */
package lanvorio.net.utils;

import java.io.DataOutputStream;
import java.io.IOException;

import lanvorio.net.OPNetConst;
import lanvorio.net.common.OPPrimeKey;

public class OPProtocolUtils
{
    /**
     * Returns 1 when the prime key is a name, 0 when it is an id.
     */
    public static final int getPrimeKeyFlag(OPPrimeKey primeKey)
    {
        // The flag tells the peer which of the two encodings writePrimeKeyFlag uses.
        return primeKey.isName() ? OPNetConst.REQUEST_FLAG_NAME : OPNetConst.REQUEST_FLAG_ID;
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
        // The array must be non-empty, and all keys must be of one kind, because the first key
        // alone decides the encoding for every key.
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

    /**
     * Unknown template ids map to 0.
     */
    public static int getTypeFromTemplateID(int templateId)
    {
        switch (templateId)
        {
        case OPNetConst.RT_AX_TYPE_ID:
            return OPNetConst.RT_AX_TYPE;
        case OPNetConst.RT_DX_TYPE_ID:
            return OPNetConst.RT_DX_TYPE;
        case OPNetConst.RT_I2_TYPE_ID:
            return OPNetConst.RT_I2_TYPE;
        case OPNetConst.RT_I4_TYPE_ID:
            return OPNetConst.RT_I4_TYPE;
        case OPNetConst.RT_R8_TYPE_ID:
            return OPNetConst.RT_R8_TYPE;
        default:
            return 0;
        }
    }

    /**
     * This is the inverse of getTypeFromTemplateID; unknown types map to 0.
     */
    public static int getTemplateIDFromType(int type)
    {
        switch (type)
        {
        case OPNetConst.RT_AX_TYPE:
            return OPNetConst.RT_AX_TYPE_ID;
        case OPNetConst.RT_DX_TYPE:
            return OPNetConst.RT_DX_TYPE_ID;
        case OPNetConst.RT_I2_TYPE:
            return OPNetConst.RT_I2_TYPE_ID;
        case OPNetConst.RT_I4_TYPE:
            return OPNetConst.RT_I4_TYPE_ID;
        case OPNetConst.RT_R8_TYPE:
            return OPNetConst.RT_R8_TYPE_ID;
        default:
            return 0;
        }
    }

    /**
     * Unknown ids fall back to "AX" rather than 0, so a round trip through
     * getTemplateIDFromTypeName turns an unknown id into the AX template id.
     */
    public static String getTypeNameFromTemplateID(int templateId)
    {
        if (OPNetConst.RT_AX_TYPE_ID == templateId)
        {
            return "AX";
        }
        else if (OPNetConst.RT_DX_TYPE_ID == templateId)
        {
            return "DX";
        }
        else if (OPNetConst.RT_I2_TYPE_ID == templateId)
        {
            return "I2";
        }
        else if (OPNetConst.RT_I4_TYPE_ID == templateId)
        {
            return "I4";
        }
        else if (OPNetConst.RT_R8_TYPE_ID == templateId)
        {
            return "R8";
        }
        return "AX";
    }

    /**
     * The match is case-sensitive, so "ax" or null gives 0.
     */
    public static int getTemplateIDFromTypeName(String typeName)
    {
        if ("AX".equals(typeName))
        {
            return OPNetConst.RT_AX_TYPE_ID;
        }
        else if ("DX".equals(typeName))
        {
            return OPNetConst.RT_DX_TYPE_ID;
        }
        else if ("I2".equals(typeName))
        {
            return OPNetConst.RT_I2_TYPE_ID;
        }
        else if ("I4".equals(typeName))
        {
            return OPNetConst.RT_I4_TYPE_ID;
        }
        else if ("R8".equals(typeName))
        {
            return OPNetConst.RT_R8_TYPE_ID;
        }
        return 0;
    }

    /**
     * The decimal text "0" to "4" maps to AX, DX, I2, I4 and R8 in that order; any other text
     * gives "AX", the same as "0".
     */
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
