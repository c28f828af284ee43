/*
 * Checks how ConfigurationManager writes config.properties and how the configuration dialog uses
 * it. The cases are: defaults are written when the file is missing, a non-numeric port reads back
 * as null, the dialog writes the file on Aceptar and not on Cancelar, and the dialog can be built
 * when no configuration is loaded. Values live in static state, so tests reset or restore it.
 */
package net.dravoza.SimuladorDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationManagerTest {

	/**
	 * Gives each test a fresh directory that is deleted afterwards, so the missing-file case
	 * really starts without a file.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private static Properties leer(File archivo) throws Exception {
		Properties p = new Properties();
		try (FileInputStream f = new FileInputStream(archivo)) {
			p.load(f);
		}
		return p;
	}

	@Test
	public void sinArchivoSeEscribenLosValoresPorDefecto() throws Exception {
		File archivo = new File(carpeta.getRoot(), "config.properties");
		// The path does not exist yet, and loading it must create it with the four defaults read
		// back below.
		ConfigurationManager.loadProperties(archivo.getPath());
		Properties p = leer(archivo);
		assertEquals("127.0.0.1", p.getProperty("server.ip"));
		assertEquals("3000", p.getProperty("server.port"));
		assertEquals("3001", p.getProperty("monedero.port"));
		assertEquals("true", p.getProperty("autoconnect"));
	}

	@Test
	public void unPuertoNoNumericoSeLeeComoNulo() {
		// Resets the static values first, so that values left by other tests in the same JVM do
		// not matter.
		ConfigurationManager.loadDefaults();
		ConfigurationManager.setProperty(ConfigurationManager.CONF_SERVER_PORT, "30a0");
		// "30a0" is not an integer, and reading it yields null rather than an exception.
		assertNull(ConfigurationManager.getPropertyInt(ConfigurationManager.CONF_SERVER_PORT));
	}

	@Test
	public void elDialogoGuardaConAceptarYNoConCancelar() throws Exception {
		DaemonSimulado.ventana();
		File archivo = new File("config.properties");
		// The dialog works on config.properties in the working directory; deleting it first lets
		// the Cancelar check prove that nothing was written.
		archivo.delete();
		JDialog dialogo = ConfiguracionDialog.getConfiguracionDialog();
		// Fields come back in component-tree order: server port, server IP, then wallet port, as
		// the saved properties confirm.
		List<JTextField> campos = DaemonSimulado.componentes(dialogo, JTextField.class);
		campos.get(0).setText("4000");
		campos.get(1).setText("localhost");
		campos.get(2).setText("4001");
		DaemonSimulado.componentes(dialogo, JCheckBox.class).get(0).setSelected(false);

		DaemonSimulado.boton(dialogo, "Cancelar").doClick();
		assertFalse(archivo.exists());
		DaemonSimulado.boton(dialogo, "Aceptar").doClick();
		Properties p = leer(archivo);
		assertEquals("4000", p.getProperty("server.port"));
		assertEquals("localhost", p.getProperty("server.ip"));
		assertEquals("4001", p.getProperty("monedero.port"));
		assertEquals("false", p.getProperty("autoconnect"));
	}

	@Test
	public void elDialogoSeCreaSinConfiguracionCargadaConAutoconectarSinMarcar() throws Exception {
		// Reads the private static field by reflection, keeps the loaded value and sets null to
		// simulate no configuration at all.
		Field configuracion = ConfigurationManager.class.getDeclaredField("configuracion");
		configuracion.setAccessible(true);
		Object cargada = configuracion.get(null);
		configuracion.set(null, null);
		try {
			JDialog dialogo = new ConfiguracionDialog(null);
			assertFalse(DaemonSimulado.componentes(dialogo, JCheckBox.class).get(0).isSelected());
		} finally {
			// Restores the saved value, so that later tests in the same JVM still see a
			// configuration.
			configuracion.set(null, cargada);
		}
	}
}
