/*
 * Runs the daemon lifecycle the way commons-daemon would. init reads a config.properties with
 * autoconnect true, shows the window and starts the CCM server, which must answer a status
 * request. Then start and stop run before both link threads are stopped by hand.
 */
package net.dravoza.SimuladorDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

public class SimuladorDaemonTest {

	@Test
	public void initAbreLaVentanaYArrancaElServidorCCM() throws Exception {
		DaemonSimulado.ventana();
		int puertoCCM = DaemonSimulado.puertoLibre();
		Properties p = new Properties();
		p.setProperty("server.ip", "127.0.0.1");
		p.setProperty("server.port", String.valueOf(puertoCCM));
		// Nothing listens on the wallet port, so the wallet only retries during the test.
		p.setProperty("monedero.port", String.valueOf(DaemonSimulado.puertoLibre()));
		p.setProperty("autoconnect", "true");
		// init loads this file by name from the working directory.
		try (FileOutputStream f = new FileOutputStream("config.properties")) {
			p.store(f, null);
		}

		SimuladorDaemon daemon = new SimuladorDaemon();
		daemon.init(null);
		// The thread references are taken now, because parar() can clear the static ones before
		// the finally block uses them.
		MonederoSocket monedero = MonederoSocket.getMonederoSocket();
		CCMServer servidor = CCMServer.getCCMServer();
		try (Socket s = DaemonSimulado.conectar(puertoCCM)) {
			assertTrue(SimuladorInterfaz.getSimuladorInterfaz().isVisible());
			new PrintStream(s.getOutputStream(), true).println("CCM_Getstatus");
			assertEquals("CCM_STATUS_OK", DaemonSimulado.lector(s).readLine());
			daemon.start();
			// stop() returns after at most one second while run() may still be waiting.
			daemon.stop();
		} finally {
			// stop() no para los enlaces; run() espera al monedero y luego lee getCCMServer(),
			// que parar() deja a null: el servidor CCM se para después
			monedero.parar();
			monedero.join(5000);
			// The pause lets run() get past its join on the wallet before the CCM server is
			// stopped.
			Thread.sleep(200);
			servidor.parar();
			servidor.join(5000);
		}
	}
}
