/*
 * Modal about dialog that shows a logo, the program name and a version line above an Aceptar
 * button, stacked in one GridBagLayout column. A single instance is created lazily by
 * getAcercaDeDialog and is reused. Aceptar, Enter and Escape all hide it. As in the configuration
 * dialog, the dialog adds itself as key listener to every component and as container listener to
 * each container, so the keys work wherever focus is.
 */
package net.dravoza.SimuladorDaemon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Muestra la información sobre la aplicación
 */
public class DialogAcercaDe extends JDialog implements ActionListener, KeyListener, ContainerListener{
	
	private final static String VERSION="Versión 1.0 - 28/04/2015";
	private JLabel lblLogo;
	private JLabel lblNombre;
	private JLabel lblVersion;
	private JButton btnAceptar;
	/**
	 * Holds the single instance that getAcercaDeDialog builds on first use.
	 */
	private static DialogAcercaDe acercaDeDialog =null;
	private static final long serialVersionUID = -4124305291201834180L;

	
	public DialogAcercaDe(JFrame w) {
		super(w);
		setModal(true);
		setPreferredSize(new Dimension(350, 220));
		this.getRootPane().addKeyListener(this);
		// Runs before the layout and labels are added, so the components added afterwards get the
		// key listener through componentAdded.
		addKeyAndContainerListenerRecursively(this);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// The trailing entries with Double.MIN_VALUE weight end the one-column, seven-row grid.
		// Components sit in rows 0, 2, 3 and 5, and the empty rows have zero height, so visible
		// spacing comes from the insets: 10 pixels above the version line and 30 above the button.
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		GridBagConstraints gbc_lblLogo = new GridBagConstraints();
		// Spanning two columns and filling horizontally gives the centred logo the full dialog
		// width.
		gbc_lblLogo.gridwidth = 2;
		gbc_lblLogo.insets = new Insets(0, 0, 5, 0);
		gbc_lblLogo.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblLogo.gridx = 0;
		gbc_lblLogo.gridy = 0;
		getContentPane().add(initlblLogo(), gbc_lblLogo);
		GridBagConstraints gbc_lblNombre = new GridBagConstraints();
		gbc_lblNombre.gridwidth = 2;
		gbc_lblNombre.insets = new Insets(0, 0, 5, 0);
		gbc_lblNombre.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblNombre.gridx = 0;
		gbc_lblNombre.gridy = 2;
		getContentPane().add(initlblNombre(), gbc_lblNombre);
		GridBagConstraints gbc_lblVersion = new GridBagConstraints();
		gbc_lblVersion.gridwidth = 2;
		gbc_lblVersion.insets = new Insets(10, 0, 5, 0);
		gbc_lblVersion.gridx = 0;
		gbc_lblVersion.gridy = 3;
		getContentPane().add(initlblVersion(), gbc_lblVersion);
		GridBagConstraints gbc_btnAceptar = new GridBagConstraints();
		gbc_btnAceptar.insets = new Insets(30, 0, 0, 0);
		gbc_btnAceptar.gridwidth = 2;
		gbc_btnAceptar.gridx = 0;
		gbc_btnAceptar.gridy = 5;
		getContentPane().add(initbtnAceptar(), gbc_btnAceptar);
	}

	/**
	 * The first call creates the dialog with SimuladorInterfaz as owner, and every later call
	 * returns the same object.
	 */
	public static JDialog getAcercaDeDialog(){
		if (acercaDeDialog == null){
			acercaDeDialog = new DialogAcercaDe(SimuladorInterfaz.getSimuladorInterfaz());
		}
		
		return(acercaDeDialog);
	}
	

	private JLabel initlblLogo(){
		lblLogo = new JLabel("");
		lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
		BufferedImage logo = null;
		// The leading slash makes the image path absolute on the classpath rather than relative to
		// the package.
		try{logo = ImageIO.read(SimuladorInterfaz.class.getResource("/img/dravoza.png"));} catch(Exception e){}
		lblLogo.setIcon(new ImageIcon(logo));
		return(lblLogo);
	}
	
	private JLabel initlblNombre(){
		lblNombre = new JLabel("Simulador CCM");
		lblNombre.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblNombre.setHorizontalAlignment(SwingConstants.CENTER);
		return(lblNombre);
	}
	
	private JLabel initlblVersion(){
		lblVersion = new JLabel(VERSION);
		return(lblVersion);
	}
	
	private JButton initbtnAceptar(){
		btnAceptar = new JButton("Aceptar");
		btnAceptar.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnAceptar.addActionListener(this);
		return(btnAceptar);
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the single button uses this listener, so the check just confirms the source.
		if (e.getSource() == btnAceptar)
			this.setVisible(false);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Both keys only hide the dialog, since there is nothing to save.
		int code = e.getKeyCode();
        if (code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_ENTER)
            this.setVisible(false);
		
	}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void componentAdded(ContainerEvent e) {
		// Extends the key handling to components added later, including nested ones.
		addKeyAndContainerListenerRecursively(e.getChild());
	}

	@Override
	public void componentRemoved(ContainerEvent e) {
		removeKeyAndContainerListenerRecursively(e.getChild());
	}
	
	
	/**
	 * Walks the component tree depth first. Each node gets the key listener, and each container
	 * also gets the container listener so that future additions are handled too.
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
	 * Undoes the add method on a removed subtree so it no longer reports events to this dialog.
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
