/*
 * Holds one named entry's kind, password and size together with a CertNode whose flags come from
 * the kind and whose position, size and depth are set through this class.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

// Kapselt den Zustand eines Eintrags - Name, Art, Kennwort, Groesse, Form
public class ShapeEntry
{
	public ShapeEntry(String aName, byte theKind, char[] thePassword, long size)
	{
		_name = aName;
		_kind = theKind;
		// The password is kept as a String copy, and getPassword returns a new char array on each
		// call.
		_password = new String(thePassword);
		_size = size;
		_shape = new CertNode();
		_shape.setFlags(_kind);
	}

	/**
	 * After release, getShape returns null, and setBounds and setMode do nothing.
	 */
	public void release()
	{
		if (_shape != null)
			_shape.clear();
		_shape = null;
	}

	// Eigenschaften
	public String getName()
	{
		return _name;
	}

	public byte getKind()
	{
		return _kind;
	}

	public char[] getPassword()
	{
		return _password.toCharArray();
	}

	public long getSize()
	{
		return _size;
	}

	public CertNode getShape()
	{
		return _shape;
	}

	public void setBounds(Rectangle2D bounds)
	{
		if (_shape != null)
		{
			// The double bounds are narrowed to float.
			_shape.setX((float)(bounds.getX()));
			_shape.setY((float)(bounds.getY()));
			_shape.setWidth((float)(bounds.getWidth()));
			_shape.setHeight((float)(bounds.getHeight()));
		}
	}

	public void setMode(int depth)
	{
		if (_shape != null)
			_shape.setDepth(depth);
	}

	// Interna
	private String _name;
	private byte _kind;
	private String _password;
	private long _size;
	private CertNode _shape;
}
