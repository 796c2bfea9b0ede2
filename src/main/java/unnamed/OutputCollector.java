/*
 * Drains a process output stream on its own thread into memory, so the process cannot block on a
 * full pipe while the caller waits; join the thread before getOutput to get the complete text.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Collects output to configured stream in background.
 */
class OutputCollector extends Thread
{
	private InputStream m_stream;
	private StringWriter m_buffer;
	
	OutputCollector( InputStream stream)
	{
		m_stream = stream;
		m_buffer = new StringWriter();
	}
	
	@Override
	public void run()
	{
		try
		{
			int character;

			// Each byte becomes one char of the same value, with no charset decoding; an
			// IOException ends collection and keeps what was read.
			while ( ( character = m_stream.read()) != -1)
			{
				m_buffer.write( character);
			}
		}
		catch ( IOException exception) {}
	}
	
	String getOutput()
	{
		return m_buffer.toString();
	}
}
