/*
 * A MaskFormatter that parses partly filled text. stringToValue cuts the mask down to the prefix
 * that matches the filled positions, trims the value to that length and parses it, then restores
 * the full mask in a finally block so a failed parse cannot leave the shortened mask in place.
 */
package unnamed;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

class PartialMaskFormatter extends MaskFormatter {

    final FormattedField owner;

    public PartialMaskFormatter( FormattedField field, String mask )
        throws ParseException {
        super( mask );
        this.owner = field;
    }

    @Override
    public Object stringToValue( String value )
        throws ParseException {
        Object result = null;
        String originalMask = getMask();
        if( originalMask != null ) {
            setMask( literalPrefix( originalMask, value ) );
            try {
                // Each loop step in literalPrefix consumes one value character and adds one shown
                // position, so this substring never runs past the value.
                String trimmed = value.substring( 0, shownLength( getMask() ) );
                result = super.stringToValue( trimmed );
            } finally {
                setMask( originalMask );
            }
        } else {
            result = super.stringToValue( value );
        }
        return result;
    }

    /**
     * Mask "##-##", placeholder '_' and value "12-3_" give "##-#", because the loop stops at the
     * first placeholder standing where the mask doesn't literally hold it.
     */
    protected String literalPrefix( String mask, String value ) {
        StringBuffer buff = new StringBuffer();
        // Quote escapes are kept; an escape and its character line up with one shown position.
        int len = mask.length();
        char placeholder = getPlaceholderCharacter();
        for( int i = 0, m = 0, vlen = value.length(); i < vlen && m < len; i++, m++ ) {
            int start = m;
            if( mask.charAt( m ) == '\'' && m + 1 < len )
                m++;
            if( placeholder == value.charAt( i ) && placeholder != mask.charAt( m ) )
                break;
            buff.append( mask, start, m + 1 );
        }
        return buff.toString();
    }

    /**
     * A quote and the character after it count as one position, so "'##" counts 2 and a trailing
     * lone quote counts 0.
     */
    private static int shownLength( String mask ) {
        int n = 0;
        for( int m = 0; m < mask.length(); m++ ) {
            if( mask.charAt( m ) == '\'' )
                m++;
            if( m < mask.length() )
                n++;
        }
        return n;
    }

}
