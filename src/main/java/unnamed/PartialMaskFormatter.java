package unnamed;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

/**
 * Mask formatter that accepts a value filled only up to its first placeholder.
 */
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
            // Narrows the mask to the filled prefix, parses that part, then restores the full
            // mask.
            setMask( literalPrefix( originalMask, value ) );
            String trimmed = value.substring( 0, getMask().length() );
            result = super.stringToValue( trimmed );
            setMask( originalMask );
        } else {
            result = super.stringToValue( value );
        }
        return result;
    }

    protected String literalPrefix( String mask, String value ) {
        StringBuffer buff = new StringBuffer();
        // Quote escapes are removed so mask positions line up with the shown text.
        String fixed = mask.replaceAll( "\'", "" );
        int len = fixed.length();
        char placeholder = getPlaceholderCharacter();
        for( int i = 0, vlen = value.length(); i < vlen && i < len; i++ ) {
            // Stops at the first placeholder the mask does not itself contain. For mask "##-##"
            // and value "12-__" the prefix is "##-", giving "12-".
            if( placeholder == value.charAt( i ) && placeholder != fixed.charAt( i ) )
                break;
            buff.append( fixed.charAt( i ) );
        }
        return buff.toString();
    }

}
