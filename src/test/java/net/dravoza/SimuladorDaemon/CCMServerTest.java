/*
 * Acts as the MachineDaemon against the CCM server: starts it on a free port, sends commands over
 * a loopback socket, checks each reply line, and then checks that closing the client stops the
 * server's session, that the console logged the exchange, and that the server frees its port once
 * stopped.
 */
package net.dravoza.SimuladorDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JTextPane;

import org.junit.Test;

public class CCMServerTest {

	@Test
	public void respondeALosComandosDelDaemonYLiberaElPuertoAlParar() throws Exception {
		DaemonSimulado.ventana();
		JTextPane consola = DaemonSimulado.consola();
		consola.setText("");
		// The OS picks a port that was free a moment ago; it is set before the server is loaded
		// and started so that the server listens where the test connects.
		int puerto = DaemonSimulado.puertoLibre();
		ConfigurationManager.setProperty(ConfigurationManager.CONF_SERVER_PORT, puerto);
		CCMServer.loadCCMServer();
		CCMServer servidor = CCMServer.getCCMServer();
		servidor.start();

		try (Socket daemon = DaemonSimulado.conectar(puerto)) {
			PrintStream out = new PrintStream(daemon.getOutputStream(), true);
			BufferedReader in = DaemonSimulado.lector(daemon);
			out.println("CCM_Getstatus");
			assertEquals("CCM_STATUS_OK", in.readLine());
			out.println("CCM_Select_1_2");
			assertEquals("CCM_OK_FILA_COLUMNA", in.readLine());
			out.println("CCM_Write_1_2");
			assertEquals("CCM_OK_FILA_COLUMNA", in.readLine());
			// CCM_Write_1_2 gets two reply lines, so both are read here before the next command.
			assertEquals("CCM_DESPEDIDA_OK", in.readLine());
			// Ni la línea vacía ni el comando desconocido tienen respuesta
			out.println("");
			out.println("CCM_Desconocido");
			out.println("CCM_Devolucion");
			assertEquals("CCM_OK_DEVOLUCION", in.readLine());
		}
		// Polls at most 100 times at 50 ms, about five seconds, and does not fail by itself on
		// timeout; the matches below then report the console text.
		DaemonSimulado.esperar(() -> consola.getText().contains("CCM Server detenido"));
		String texto = consola.getText();
		// (?s) lets . cross newlines, so the whole console is searched. The console spells the
		// status reply CCM_Status_OK, unlike the upper-case line sent on the socket.
		assertTrue(texto, texto.matches("(?s).*Recibido CCM_Getstatus\n.*Enviada respuesta CCM_Status_OK.*"));
		assertTrue(texto, texto.matches("(?s).*Recibido CCM_Devolucion\n.*Enviada respuesta CCM_OK_DEVOLUCION.*"));

		servidor.parar();
		servidor.join(5000);
		// Binding the same port again throws if the stopped server still holds it.
		new ServerSocket(puerto).close();
	}
}
