/*
 * Turns a stored numeric MediaSizeName code into the matching standard constant through the
 * protected value table, or returns itself when the code lies past the table.
 */
package unnamed;

import javax.print.attribute.standard.MediaSizeName;

class MediaSizeResolver extends MediaSizeName
{
    public MediaSizeResolver(byte value)
    {
        super(value);
    }

    public MediaSizeName resolve()
    {
        MediaSizeName[] sizes = (MediaSizeName[])getEnumValueTable();
        if (getValue() < sizes.length)
            return sizes[getValue()];
        return this;
    }
}
