/*
 * Drives the main window as a user would, with the test acting as the MachineDaemon on loopback.
 * Conectar must start both links and enable the amount button only once both are up, and
 * Desconectar must close both sockets and end both threads. Each command button must send its own
 * line, the console must format, clear and scroll its entries, and the about dialog must show its
 * logo and version. The window is one per JVM and shared by all tests; @After disconnects, so each
 * test starts from "Conectar".
 */
package net.dravoza.SimuladorDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimuladorInterfazTest {

	/**
	 * Static because the window is a JVM-wide singleton; the buttons are looked up once, while the
	 * toggle button still reads "Conectar".
	 */
	private static SimuladorInterfaz ventana;
	private static AbstractButton conectar;
	private static AbstractButton introducir;

	/**
	 * JUnit 4 builds a new instance per test, so these are null in tests that never connect.
	 */
	private ServerSocket daemonMonedero;
	private Socket monedero;
	private Socket ccm;

	@BeforeClass
	public static void crearVentana() {
		ventana = DaemonSimulado.ventana();
		conectar = DaemonSimulado.boton(ventana, "Conectar");
		introducir = DaemonSimulado.boton(ventana, "Introducir importe");
	}

	/** Pulsa Conectar y hace de MachineDaemon en los dos enlaces, en puertos libres. */
	private BufferedReader conectarConDaemon() throws Exception {
		// Ports are set before the click, because the links started by Conectar read them.
		int puertoCCM = DaemonSimulado.puertoLibre();
		int puertoMonedero = DaemonSimulado.puertoLibre();
		ConfigurationManager.setProperty(ConfigurationManager.CONF_SERVER_IP, "127.0.0.1");
		ConfigurationManager.setProperty(ConfigurationManager.CONF_SERVER_PORT, puertoCCM);
		ConfigurationManager.setProperty(ConfigurationManager.CONF_MONEDERO_PORT, puertoMonedero);
		JTextPane consola = DaemonSimulado.consola();
		consola.setText("");

		conectar.doClick();
		assertEquals("Desconectar", conectar.getText());
		// El daemon escucha después del clic, así el monedero informa de su estado tras él
		DaemonSimulado.esperar(() -> consola.getText().contains("Reintentando"));
		// Opened only after the first retry is logged; accept gives up after five seconds.
		daemonMonedero = new ServerSocket(puertoMonedero);
		daemonMonedero.setSoTimeout(5000);
		monedero = daemonMonedero.accept();
		monedero.setSoTimeout(8000);
		DaemonSimulado.esperar(() -> consola.getText().contains("Conectado con el TcpServer"));
		// Monedero CONECTADO y servidor CCM ESPERANDO: manda el menor
		assertFalse(introducir.isEnabled());
		ccm = DaemonSimulado.conectar(puertoCCM);
		DaemonSimulado.esperar(introducir::isEnabled);
		assertTrue(introducir.isEnabled());
		return DaemonSimulado.lector(monedero);
	}

	@After
	public void desconectar() throws Exception {
		// Clicks only while connected, because a click in the "Conectar" state would start the
		// links again.
		if (conectar.getText().equals("Desconectar")) conectar.doClick();
		// Closes whatever the test opened; the null check covers tests that never connected.
		for (AutoCloseable c : new AutoCloseable[] { monedero, ccm, daemonMonedero }) {
			if (c != null) c.close();
		}
	}

	@Test
	public void conectarArrancaLosDosEnlacesYDesconectarLosPara() throws Exception {
		BufferedReader desdeMonedero = conectarConDaemon();
		// The threads are captured before disconnecting so they can be joined afterwards.
		MonederoSocket hiloMonedero = MonederoSocket.getMonederoSocket();
		CCMServer hiloCCM = CCMServer.getCCMServer();

		conectar.doClick();
		assertEquals("Conectar", conectar.getText());
		assertFalse(introducir.isEnabled());
		// readLine returns null at end of stream, which shows that the simulator closed both
		// sockets.
		assertNull(desdeMonedero.readLine());
		assertNull(DaemonSimulado.lector(ccm).readLine());
		hiloMonedero.join(5000);
		hiloCCM.join(5000);
		assertFalse(hiloMonedero.isAlive());
		assertFalse(hiloCCM.isAlive());
		assertFalse(introducir.isEnabled());
	}

	@Test
	public void losBotonesDeComandoEnvianSuComandoAlDaemon() throws Exception {
		BufferedReader desdeMonedero = conectarConDaemon();
		introducir.doClick();
		// The first click sends the spinners' starting amounts, 1.50 and 0.00.
		assertEquals("CCM_Valor_Introducido_1.50CCM_Valor_Restante_0.00", desdeMonedero.readLine());
		List<JSpinner> importes = DaemonSimulado.componentes(ventana, JSpinner.class);
		// 1.6 + 0.1, como la flecha, da 1.7000000000000002; el spinner muestra 1.70 €
		importes.get(0).setValue(1.6);
		importes.get(0).setValue(importes.get(0).getModel().getNextValue());
		importes.get(1).setValue(0.25);
		introducir.doClick();
		// The line carries two decimals, so 1.7000000000000002 arrives as 1.70.
		assertEquals("CCM_Valor_Introducido_1.70CCM_Valor_Restante_0.25", desdeMonedero.readLine());

		DaemonSimulado.boton(ventana, "Empezar Reposición").doClick();
		assertEquals("CCM_Recarga_Start", desdeMonedero.readLine());
		DaemonSimulado.boton(ventana, "Terminar Reposición").doClick();
		assertEquals("CCM_Recarga_Stop", desdeMonedero.readLine());
		DaemonSimulado.boton(ventana, "Producto en tambor").doClick();
		assertEquals("CCM_COMMAND_PRODUCTOTAMBOR", desdeMonedero.readLine());
		// "Producto recogido" sends CCM_Producto_OUT, not a tambor command.
		DaemonSimulado.boton(ventana, "Producto recogido").doClick();
		assertEquals("CCM_Producto_OUT", desdeMonedero.readLine());
	}

	@Test
	public void laConsolaEscribeFechaYEtiquetaYSeLimpiaYSeRecorre() {
		JTextPane consola = DaemonSimulado.consola();
		consola.setText("");
		ventana.addConsola("Simulador", "uno", SimuladorInterfaz.TYPE_INFO);
		ventana.addConsola("MachineDaemon", "dos", SimuladorInterfaz.TYPE_RECIBIDO);
		// Each entry is date dd/MM/yyyy, time HH:mm:ss, " - ", the label padded to 14 characters,
		// then ": " and the text. For example, Simulador (9 letters) gets 5 spaces and
		// MachineDaemon (13) gets 1.
		String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		String hora = " \\d\\d:\\d\\d:\\d\\d - ";
		assertTrue(consola.getText(), consola.getText().matches(
				hoy + hora + "Simulador     : uno\n" + hoy + hora + "MachineDaemon : dos\n"));

		DaemonSimulado.boton(ventana, "Ir al principio").doClick();
		// The scroll buttons move the caret to 0 and to the document length.
		assertEquals(0, consola.getCaretPosition());
		DaemonSimulado.boton(ventana, "Ir al final").doClick();
		assertEquals(consola.getDocument().getLength(), consola.getCaretPosition());
		DaemonSimulado.boton(ventana, "Limpiar").doClick();
		assertEquals("", consola.getText());
	}

	@Test
	public void acercaDeMuestraElLogoYLaVersion() {
		JDialog acercaDe = DialogAcercaDe.getAcercaDeDialog();
		List<JLabel> etiquetas = DaemonSimulado.componentes(acercaDe, JLabel.class);
		// A positive icon width shows that the logo image was loaded.
		assertTrue(etiquetas.get(0).getIcon().getIconWidth() > 0);
		assertTrue(etiquetas.stream().anyMatch(l -> l.getText().equals("Versión 1.0 - 28/04/2015")));
		DaemonSimulado.boton(acercaDe, "Aceptar").doClick();
		// Aceptar hides the dialog.
		assertFalse(acercaDe.isVisible());
	}
}
