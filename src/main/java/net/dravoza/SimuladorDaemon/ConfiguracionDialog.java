/*
 * Modal dialog that edits the CCM listening port, the daemon IP, the monedero port and the
 * autoconnect flag. The fields are filled from ConfigurationManager when the dialog is built.
 * Aceptar or Enter writes all four values back and saves config.properties, while Cancelar or
 * Escape only hides the dialog. One shared instance is handed out by getConfiguracionDialog. The
 * dialog registers itself as key listener on every component, and as container listener on every
 * container, so Enter and Escape work whichever field has focus.
 */
package net.dravoza.SimuladorDaemon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Ventana que muestra las propiedades configurables del simulador
 */
public class ConfiguracionDialog extends JDialog implements ActionListener, KeyListener, ContainerListener{

	private static final long serialVersionUID = -4030270018397818304L;
	private JTextField txPuertoCCM;
	private JTextField txIPDaemon;
	private JTextField txPuertoMonedero;
	private JLabel lblPuertoDeEscucha;
	private JLabel lblIpDaemon;
	private JLabel lblPuertoEnvioDe;
	private JCheckBox ckAutoconectar;
	private JButton btnAceptar;
	private JButton btnCancelar;
	/**
	 * Created lazily by getConfiguracionDialog and kept for the life of the program.
	 */
	private static JDialog configuracionDialog = null;

	
	public ConfiguracionDialog(JFrame win) {
		super(win);
    	// Called before any component is added, so the content pane already has the container
    	// listener and componentAdded attaches the key listener to each component added below.
    	addKeyAndContainerListenerRecursively(this);
		// With a null layout, each component is placed by the absolute setBounds in its init
		// method.
		getContentPane().setLayout(null);
		getContentPane().add(initLabelPuertoEscucha());		
		getContentPane().add(initTxPuertoCCM());
		getContentPane().add(initLabelIPDaemon());
		getContentPane().add(initTxIPDaemon());
		getContentPane().add(initLabelPuertoEnvio());
		getContentPane().add(initTxPuertoMonedero());
		getContentPane().add(initCkAutoconectar());
		getContentPane().add(initBtnAceptar());
		getContentPane().add(initBtnCancelar());
		setModal(true);
		setPreferredSize(new Dimension(400, 300));
	}
	
	/**
	 * The first call builds the dialog with SimuladorInterfaz as owner, and later calls return the
	 * same object. Because fields are filled only in the constructor, reopening shows whatever
	 * text was left when the dialog was last hidden, including edits left after Cancelar.
	 */
	public static JDialog getConfiguracionDialog(){
		if (configuracionDialog == null){
			configuracionDialog = new ConfiguracionDialog(SimuladorInterfaz.getSimuladorInterfaz());
		}
		return(configuracionDialog);
	}
	
	private JLabel initLabelPuertoEscucha(){
		lblPuertoDeEscucha = new JLabel("Puerto de escucha de CCM:");
		lblPuertoDeEscucha.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblPuertoDeEscucha.setBounds(60, 35, 133, 14);
		return(lblPuertoDeEscucha);
	}
	
	private JTextField initTxPuertoCCM(){
		txPuertoCCM = new JTextField();
		txPuertoCCM.setBounds(228, 32, 86, 20);
		txPuertoCCM.setColumns(10);
		// A missing key leaves the field empty, and the empty text is then saved as is by
		// guardaValores.
		String valor = ConfigurationManager.getProperty(ConfigurationManager.CONF_SERVER_PORT);
		if (valor != null) txPuertoCCM.setText(valor);
		return(txPuertoCCM);
	}
	
	private JLabel initLabelIPDaemon(){
		lblIpDaemon = new JLabel("IP Daemon:");
		lblIpDaemon.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblIpDaemon.setBounds(60, 70, 56, 14);
		return(lblIpDaemon);
	}
	
	private JTextField initTxIPDaemon(){
		txIPDaemon = new JTextField();
		txIPDaemon.setBounds(228, 69, 86, 20);
		txIPDaemon.setColumns(10);
		String valor = ConfigurationManager.getProperty(ConfigurationManager.CONF_SERVER_IP);
		if (valor != null) txIPDaemon.setText(valor);
		return(txIPDaemon);
	}
	
	private JLabel initLabelPuertoEnvio(){
		lblPuertoEnvioDe = new JLabel("Puerto de envío de monética:");
		lblPuertoEnvioDe.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblPuertoEnvioDe.setBounds(61, 103, 126, 14);
		return(lblPuertoEnvioDe);
	}
	
	private JTextField initTxPuertoMonedero(){
		txPuertoMonedero = new JTextField();
		txPuertoMonedero.setBounds(228, 100, 86, 20);
		txPuertoMonedero.setColumns(10);
		String valor = ConfigurationManager.getProperty(ConfigurationManager.CONF_MONEDERO_PORT);
		if (valor != null) txPuertoMonedero.setText(valor);
		return(txPuertoMonedero);
	}
	
	private JCheckBox initCkAutoconectar(){
		ckAutoconectar = new JCheckBox("Autoconectar al inicio");
		ckAutoconectar.setFont(new Font("Tahoma", Font.PLAIN, 11));
		ckAutoconectar.setBounds(60, 147, 254, 23);
		// getPropertyBool gives false when the key or the whole configuration is missing, so the
		// box starts unchecked.
		ckAutoconectar.setSelected(ConfigurationManager.getPropertyBool(ConfigurationManager.CONF_AUTOCONNECT));
		return(ckAutoconectar);
	}
	
	private JButton initBtnAceptar(){
		btnAceptar = new JButton("Aceptar");
		btnAceptar.setBounds(60, 209, 95, 23);
		btnAceptar.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnAceptar.addActionListener(this);
		return(btnAceptar);
	}
	
	private JButton initBtnCancelar(){
		btnCancelar = new JButton("Cancelar");
		btnCancelar.setBounds(219, 209, 95, 23);
		btnCancelar.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnCancelar.addActionListener(this);
		return(btnCancelar);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Identifies the button by object identity, since both buttons share this listener.
		if (e.getSource() == this.btnAceptar){
			guardaValores();
			this.setVisible(false);
		}
		else if (e.getSource() == this.btnCancelar){
			this.setVisible(false);
		}		
	}
	
	/**
	 * Text is stored without checks. For example, a port typed as "abc" is saved, getPropertyInt
	 * later returns null for it, and CCMServer uses port 3000. The checkbox goes through the
	 * Boolean overload of setProperty.
	 */
	private void guardaValores(){
		ConfigurationManager.setProperty(ConfigurationManager.CONF_SERVER_PORT, this.txPuertoCCM.getText());
		ConfigurationManager.setProperty(ConfigurationManager.CONF_SERVER_IP, this.txIPDaemon.getText());
		ConfigurationManager.setProperty(ConfigurationManager.CONF_MONEDERO_PORT, this.txPuertoMonedero.getText());
		ConfigurationManager.setProperty(ConfigurationManager.CONF_AUTOCONNECT, this.ckAutoconectar.isSelected());
		// A relative name, so the file is written in the process working directory.
		ConfigurationManager.saveProperties("config.properties");
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter behaves like Aceptar and Escape like Cancelar, for whichever component received
		// the key.
		int code = e.getKeyCode();
        if (code == KeyEvent.VK_ESCAPE){
            this.setVisible(false);
        }     
        else if (code == KeyEvent.VK_ENTER){
			guardaValores();
			this.setVisible(false);
		}		
	}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void componentAdded(ContainerEvent e) {
		// Keeps the listeners on components added after construction, including whole subtrees.
		addKeyAndContainerListenerRecursively(e.getChild());
	}

	@Override
	public void componentRemoved(ContainerEvent e) {
		removeKeyAndContainerListenerRecursively(e.getChild());
	}
	
	/**
	 * Swing components are Containers, so the recursion reaches every descendant and gives each
	 * containing level a container listener as well.
	 */
	private void addKeyAndContainerListenerRecursively(Component c){
		c.addKeyListener(this);
		if (c instanceof Container){
			Container cont = (Container)c;
			cont.addContainerListener(this);
			Component[] children = cont.getComponents();
			for (int i =0; i<children.length;i++){
				addKeyAndContainerListenerRecursively(children[i]);
			}
		}	
	}
	
	/**
	 * Mirrors the add method so removed subtrees stop sending events to this dialog.
	 */
	private void removeKeyAndContainerListenerRecursively(Component c){
		c.removeKeyListener(this);
		if (c instanceof Container){
			Container cont = (Container)c;
			cont.removeContainerListener(this);
			Component[] children = cont.getComponents();
			for (int i =0; i<children.length;i++){
				removeKeyAndContainerListenerRecursively(children[i]);
			}
		}	
	}
}
