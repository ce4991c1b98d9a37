package jp.co.calvanor.jpos180;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: a pty pair made with socat. The service opens port(), the test plays the device on
 * device() (keep the device end open while writing: bytes written by a writer that closes at once
 * can be lost).
 */
public final class PtyPair implements AutoCloseable
{
	private final Process m_Socat;
	private final Path m_Port;
	private final Path m_Device;

	public PtyPair() throws IOException, InterruptedException
	{
		Path dir = Files.createTempDirectory("pty");
		m_Port = dir.resolve("port");
		m_Device = dir.resolve("device");
		m_Socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + m_Port, "pty,raw,echo=0,link=" + m_Device)
			.redirectErrorStream(true).redirectOutput(dir.resolve("socat.log").toFile()).start();
		for (int i = 0; i < 250 && !(Files.exists(m_Port) && Files.exists(m_Device)); i++) {
			Thread.sleep(20);
		}
	}

	public Path port()
	{
		return m_Port;
	}

	public Path device()
	{
		return m_Device;
	}

	public void close()
	{
		m_Socat.destroy();
	}
}
