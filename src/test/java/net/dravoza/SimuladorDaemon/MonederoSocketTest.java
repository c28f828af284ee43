/*
 * Checks that the wallet client keeps retrying until the daemon starts listening, then sends each
 * command as one line in call order, and sends PING once the link has been idle.
 */
package net.dravoza.SimuladorDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class MonederoSocketTest {

	@Test
	public void conectaAunqueElDaemonEscucheDespuesYEnviaLosComandosYElPing() throws Exception {
		DaemonSimulado.ventana();
		int puerto = DaemonSimulado.puertoLibre();
		ConfigurationManager.setProperty(ConfigurationManager.CONF_SERVER_IP, "127.0.0.1");
		ConfigurationManager.setProperty(ConfigurationManager.CONF_MONEDERO_PORT, puerto);
		DaemonSimulado.consola().setText("");
		MonederoSocket.loadMonederoSocket();
		MonederoSocket monedero = MonederoSocket.getMonederoSocket();
		monedero.start();
		// Gives the wallet 1.5 s with nothing listening, so its first attempts fail and the retry
		// path is used.
		Thread.sleep(1500);

		try (ServerSocket daemon = new ServerSocket(puerto)) {
			// Makes accept fail after five seconds instead of hanging the build.
			daemon.setSoTimeout(5000);
			Socket s = daemon.accept();
			s.setSoTimeout(8000);
			BufferedReader in = DaemonSimulado.lector(s);
			// Waits until the wallet logs its connection before sending.
			DaemonSimulado.esperar(() -> DaemonSimulado.consola().getText().contains("Conectado con el TcpServer"));

			monedero.sendCCMValor("2.50", "0.40");
			monedero.sendCCMRecargaStart();
			monedero.sendCCMRecargaStop();
			monedero.sendCCMProductoOut();
			monedero.sendCCMCommand("CCM_COMMAND_PRODUCTOTAMBOR");
			// Both amounts share one line with no separator between them.
			assertEquals("CCM_Valor_Introducido_2.50CCM_Valor_Restante_0.40", in.readLine());
			assertEquals("CCM_Recarga_Start", in.readLine());
			assertEquals("CCM_Recarga_Stop", in.readLine());
			assertEquals("CCM_Producto_OUT", in.readLine());
			assertEquals("CCM_COMMAND_PRODUCTOTAMBOR", in.readLine());
			// After the last command, PING must take at least 4.5 s to arrive; the 8 s read
			// timeout caps the wait.
			long inicio = System.currentTimeMillis();
			assertEquals("PING", in.readLine());
			assertTrue(System.currentTimeMillis() - inicio >= 4500);
		} finally {
			// Runs even when an assertion fails, so the wallet thread is stopped and joined for at
			// most five seconds.
			monedero.parar();
			monedero.join(5000);
		}
	}
}
