/*
 * Builds the simulator's single Swing window: a menu, a toolbar for the log console, a styled
 * read-only console, euro spinners with command buttons, and a connect button whose icon shows
 * connection state. The window is created lazily through getSimuladorInterfaz and reused on every
 * later call. Button presses all arrive at actionPerformed, which sends commands through the
 * MonederoSocket singleton and echoes each one to the console via addConsola. Two integer states
 * are kept, one for CCMServer and one for the money client. Their minimum decides the connect
 * icon, and the five command buttons are enabled only when both states are CONECTADO.
 */
package net.dravoza.SimuladorDaemon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class SimuladorInterfaz extends JFrame implements ActionListener {

	private static final long serialVersionUID = -40311922670900217L;
	
	// Menu
	private JMenuBar menuBar;
	private JMenu mnArchivo;
	private JMenuItem mntmExit;
	private JMenuItem mntmConfiguracion;
	private JMenu mnAyuda;
	private JMenuItem mntmAcerca;
	
	// Paneles
	private JPanel panelPrincipal;
	private JPanel panelDerecho;
	private JPanel panelIzquierdoBotonera;
	
	// Consola
	private JTextPane txConsola;
	private JScrollPane scrollPaneConsola;
	
	// Botones inicio consola
	private JButton btnLimpiar;
	private JButton btnPrincipio;
	private JButton btnFinal;

	// Botones derecha
	private JSpinner spIntroducido;
	private JSpinner spRestante;
	private JButton btnIntroducirDinero;
	private JLabel jlIntroducido;
	private JLabel jlRestante;
	private JButton btnReposicionStart;
	private JButton btnReposicionStop;
	private JButton btnProductoTambor;
	private JButton btnProductoRecogido;
	private JButton btnConectar;

	// Iconos estados
	private ImageIcon estadoRojo;
	private ImageIcon estadoVerde;
	private ImageIcon estadoAmarillo;
	private JLabel lblLogo;
	private JPanel panelLogo;

	// TYPES Consola
	public static final String TYPE_RECIBIDO = "recibido";
	public static final String TYPE_RESPUESTA = "respuesta";
	public static final String TYPE_ERROR = "error";
	public static final String TYPE_CONN = "conn";
	public static final String TYPE_INFO = "info";
	public static final String TYPE_SEND = "enviado";

	/**
	 * Both state fields start at 0, which is SIN_CONEXION, so the window opens in the disconnected
	 * state.
	 */
	private int estadoCCMServer;
	private int estadoMonCliente;

	private static SimuladorInterfaz simuladorInterfaz = null;	
	/**
	 * Static and reassigned on every addConsola call, so it only ever holds the style of the most
	 * recent log line.
	 */
	private static Style estilo;

	private static final Color AZUL = new Color(75, 0, 130);
	private static final Color VERDE = new Color(0, 128, 0); 
	private static final Color NEGRO = new Color(0, 0, 0);
	private static final Color ROJO = new Color(255, 0, 0);
	private static final Color NARANJA = new Color(255, 165, 0);
	private static final Color GRIS = new Color(105, 105, 105);

	// ESTADOS
	public static final int SIN_CONEXION = 0;
	public static final int ERRORES = 1;
	public static final int CONECTANDO = 2;
	public static final int ESPERANDO = 3;
	public static final int CONECTADO = 4;

	/**
	 * Appends one log line in three inserts: a grey timestamp, a label padded to 14 characters,
	 * then the message coloured by tipo. Being synchronized on this window, concurrent addConsola
	 * calls cannot interleave those three inserts.
	 */
	public synchronized void addConsola(String etiqueta, String mensaje, String tipo) {
		StyledDocument doc = txConsola.getStyledDocument();
		
		try {
			
			// A fresh StyleContext is built on every call, so colour and bold changes never carry
			// over from the previous line.
			StyleContext context = new StyleContext();
			
			estilo = context.getStyle(StyleContext.DEFAULT_STYLE);
			StyleConstants.setAlignment(estilo, StyleConstants.ALIGN_RIGHT);
			StyleConstants.setFontSize(estilo, 12);
			StyleConstants.setFontFamily(estilo, "Monospaced");
			StyleConstants.setForeground(estilo, GRIS);
			StyleConstants.setBold(estilo, false);
			
			doc.insertString(doc.getLength(), getFecha()+" - ", estilo);
			
			// Pads short labels so messages line up, e.g. "Simulador" (9 chars) gives len 5 and
			// five spaces; labels of 14 or more chars make len zero or negative and are left as
			// they are.
			int len = 14 - etiqueta.length();
			
			for (int i = 0; i < len; i++) {
				etiqueta += " ";
			}

			doc.insertString(doc.getLength(), etiqueta+": ", estilo);
			
			// A tipo matching none of the constants keeps the grey, non-bold style of the prefix.
			switch (tipo) {
			case TYPE_RECIBIDO:
				StyleConstants.setForeground(estilo, VERDE);
				StyleConstants.setBold(estilo, false);
				break;
			case TYPE_RESPUESTA:
				StyleConstants.setForeground(estilo, AZUL);
				StyleConstants.setBold(estilo, false);
				break;
			case TYPE_ERROR:
				StyleConstants.setForeground(estilo, ROJO);
				StyleConstants.setBold(estilo, true);
				break;
			case TYPE_CONN:
				StyleConstants.setForeground(estilo, NEGRO);
				StyleConstants.setBold(estilo, false);
				break;
			case TYPE_INFO:
				StyleConstants.setForeground(estilo, NEGRO);
				StyleConstants.setBold(estilo, false);
				break;
			case TYPE_SEND:
				StyleConstants.setForeground(estilo, NARANJA.darker());
				StyleConstants.setBold(estilo, false);
				break;
			}

			doc.insertString(doc.getLength(), mensaje+"\n", estilo);

		} catch (BadLocationException e) {

		}
	}

	/**
	 * initIconosEstados must run before initPanelPrincipal, because initBtnConectar sets
	 * estadoRojo or estadoVerde on the button. setBotonesComandos must come last, since it needs
	 * every command button built.
	 */
	private SimuladorInterfaz() {
		initIconosEstados();
		setTitle("Simulador Innova");
		setResizable(true);
		setLocationByPlatform(true);
		getContentPane().add(initMenu(), BorderLayout.NORTH);
		getContentPane().add(initPanelPrincipal(), BorderLayout.CENTER);
		
		setBotonesComandos(false);
	}

	/**
	 * The first call builds the window; every later call returns that same instance.
	 */
	public static SimuladorInterfaz getSimuladorInterfaz() {
		if (simuladorInterfaz == null) {
			simuladorInterfaz = new SimuladorInterfaz();
		}

		return simuladorInterfaz;
	}

	private JMenuBar initMenu() {
		menuBar = new JMenuBar();
		menuBar.setBounds(0, 0, 978, 21);

		mnArchivo = new JMenu("Archivo");
		mnArchivo.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// VK_A is also used for "Acerca de"; the two sit in different menus, so they do not clash.
		mnArchivo.setMnemonic(KeyEvent.VK_A);
		menuBar.add(mnArchivo);

		mntmExit = new JMenuItem("Salir");
		mntmExit.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mntmExit.setMnemonic(KeyEvent.VK_S);
		mntmExit.addActionListener(this);
		
		mntmConfiguracion = new JMenuItem("Configuración");
		mntmConfiguracion.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mntmConfiguracion.addActionListener(this);
		mntmConfiguracion.setMnemonic(KeyEvent.VK_C);
		mnArchivo.add(mntmConfiguracion);
		
		mnAyuda = new JMenu("Ayuda");
		mnAyuda.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnAyuda.setMnemonic(KeyEvent.VK_Y);
		menuBar.add(mnAyuda);
		
		mntmAcerca = new JMenuItem("Acerca de");
		mntmAcerca.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mntmAcerca.addActionListener(this);
		mntmAcerca.setMnemonic(KeyEvent.VK_A);
		mnAyuda.add(mntmAcerca);
		// Added after Configuración, so Salir is the last item under Archivo.
		mnArchivo.add(mntmExit);

		return this.menuBar;
	}

	/**
	 * Lays out a 2x2 grid. Row 0 holds the console toolbar (column 0) and the logo (column 1); row
	 * 1 holds the console (column 0) and the control panel (column 1). Column weight 1.0 and the
	 * console's weighty 1.0 give all spare space to the console.
	 */
	private JPanel initPanelPrincipal() {
		panelPrincipal = new JPanel();
		panelPrincipal.setMinimumSize(new Dimension(1024, 600));
		panelPrincipal.setPreferredSize(new Dimension(1024, 600));
		panelPrincipal.setMaximumSize(new Dimension(1024, 600));
		GridBagLayout gbl_panelPrincipal = new GridBagLayout();
		gbl_panelPrincipal.rowWeights = new double[] { 0.0, 0.0 };
		gbl_panelPrincipal.columnWeights = new double[] { 1.0, 0.0 };
		panelPrincipal.setLayout(gbl_panelPrincipal);

		GridBagConstraints cIzdaBotones = new GridBagConstraints();
		cIzdaBotones.gridx = 0;
		cIzdaBotones.gridy = 0;
		cIzdaBotones.gridheight = 1;
		cIzdaBotones.fill = GridBagConstraints.BOTH;
		
		GridBagConstraints cDerecha = new GridBagConstraints();
		cDerecha.insets = new Insets(0, 0, 2, 0);
		cDerecha.anchor = GridBagConstraints.NORTH;
		cDerecha.weightx = 0.1;
		cDerecha.gridx = 1;
		cDerecha.gridy = 1;
		cDerecha.fill = GridBagConstraints.BOTH;
		
		GridBagConstraints cIzdaConsola = new GridBagConstraints();
		cIzdaConsola.insets = new Insets(0, 2, 2, 0);
		cIzdaConsola.weighty = 1.0;
		cIzdaConsola.gridx = 0;
		cIzdaConsola.gridy = 1;
		cIzdaConsola.fill = GridBagConstraints.BOTH;
		
		GridBagConstraints cLogo = new GridBagConstraints();
		cLogo.fill = GridBagConstraints.HORIZONTAL;
		cLogo.gridx = 1;
		cLogo.gridy = 0;
		
		// The add order also sets build order; the control panel is built after the logo and
		// before the console.
		panelPrincipal.add(initPanelIzquierdoBotonera(), cIzdaBotones);
		panelPrincipal.add(initPanelLogo(), cLogo);
		panelPrincipal.add(initPanelDerecho(), cDerecha);
		panelPrincipal.add(initPanelConsola(), cIzdaConsola);

		return panelPrincipal;

	}

	private JPanel initPanelLogo() {
		panelLogo = new JPanel();
		panelLogo.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panelLogo.add(initLabelLogo());
		return panelLogo;
	}

	/**
	 * Controls occupy column 1–2 and rows 1, 2, 3, 5, 6, 8, 9 and 13. Empty rows take no height in
	 * GridBagLayout, so the visible gaps between groups come from the 25-pixel insets instead.
	 */
	private JPanel initPanelDerecho() {
		panelDerecho = new JPanel();
		panelDerecho.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagLayout gbl_panelDerecho = new GridBagLayout();
		panelDerecho.setLayout(gbl_panelDerecho);

		GridBagConstraints gbc_jlIntroducido = new GridBagConstraints();
		gbc_jlIntroducido.fill = GridBagConstraints.HORIZONTAL;
		gbc_jlIntroducido.insets = new Insets(10, 0, 5, 0);
		gbc_jlIntroducido.gridx = 1;
		gbc_jlIntroducido.gridy = 1;
		// Each label must be built before its spinner, because initSpIntroducido and
		// initSpRestante call setLabelFor on the label field.
		panelDerecho.add(initLabelIntroducido(), gbc_jlIntroducido);

		GridBagConstraints gbc_spIntroducido = new GridBagConstraints();
		gbc_spIntroducido.insets = new Insets(10, 0, 5, 0);
		gbc_spIntroducido.gridx = 2;
		gbc_spIntroducido.gridy = 1;
		panelDerecho.add(initSpIntroducido(), gbc_spIntroducido);
		
		GridBagConstraints gbc_jlRestante = new GridBagConstraints();
		gbc_jlRestante.fill = GridBagConstraints.HORIZONTAL;
		gbc_jlRestante.insets = new Insets(10, 0, 5, 0);
		gbc_jlRestante.gridx = 1;
		gbc_jlRestante.gridy = 2;
		panelDerecho.add(initLabelRestante(), gbc_jlRestante);

		GridBagConstraints gbc_spRestante = new GridBagConstraints();
		gbc_spRestante.insets = new Insets(5, 0, 5, 0);
		gbc_spRestante.gridx = 2;
		gbc_spRestante.gridy = 2;
		panelDerecho.add(initSpRestante(), gbc_spRestante);
		
		GridBagConstraints gbc_btnIntroducirDinero = new GridBagConstraints();
		gbc_btnIntroducirDinero.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnIntroducirDinero.insets = new Insets(5, 0, 25, 0);
		gbc_btnIntroducirDinero.ipady = 5;
		gbc_btnIntroducirDinero.ipadx = 5;
		gbc_btnIntroducirDinero.gridwidth = 2;
		gbc_btnIntroducirDinero.gridx = 1;
		gbc_btnIntroducirDinero.gridy = 3;
		panelDerecho.add(initBtnIntroducirDinero(), gbc_btnIntroducirDinero);
		
		GridBagConstraints gbc_btnReposicionStart = new GridBagConstraints();
		gbc_btnReposicionStart.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnReposicionStart.insets = new Insets(25, 0, 5, 0);
		gbc_btnReposicionStart.gridwidth = 2;
		gbc_btnReposicionStart.gridx = 1;
		gbc_btnReposicionStart.gridy = 5;
		panelDerecho.add(initBtnReposicionStart(), gbc_btnReposicionStart);
		
		GridBagConstraints gbc_btnReposicionStop = new GridBagConstraints();
		gbc_btnReposicionStop.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnReposicionStop.insets = new Insets(5, 0, 25, 0);
		gbc_btnReposicionStop.gridwidth = 2;
		gbc_btnReposicionStop.gridx = 1;
		gbc_btnReposicionStop.gridy = 6;
		panelDerecho.add(initBtnReposicionStop(), gbc_btnReposicionStop);
		
		GridBagConstraints gbc_btnProductoTambor = new GridBagConstraints();
		gbc_btnProductoTambor.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnProductoTambor.insets = new Insets(25, 0, 5, 0);
		gbc_btnProductoTambor.gridwidth = 2;
		gbc_btnProductoTambor.gridx = 1;
		gbc_btnProductoTambor.gridy = 8;
		panelDerecho.add(initBtnProductoTambor(), gbc_btnProductoTambor);
		
		GridBagConstraints gbc_btnProductoRecogido = new GridBagConstraints();
		gbc_btnProductoRecogido.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnProductoRecogido.insets = new Insets(5, 0, 25, 0);
		gbc_btnProductoRecogido.gridwidth = 2;
		gbc_btnProductoRecogido.gridx = 1;
		gbc_btnProductoRecogido.gridy = 9;
		panelDerecho.add(initBtnProductoRecogido(), gbc_btnProductoRecogido);

		GridBagConstraints gbc_btnConectar = new GridBagConstraints();
		gbc_btnConectar.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnConectar.gridwidth = 2;
		gbc_btnConectar.insets = new Insets(10, 0, 10, 0);
		gbc_btnConectar.gridx = 1;
		gbc_btnConectar.gridy = 13;
		panelDerecho.add(initBtnConectar(), gbc_btnConectar);

		return panelDerecho;
	}

	private JPanel initPanelIzquierdoBotonera() {
		panelIzquierdoBotonera = new JPanel();
		panelIzquierdoBotonera.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagLayout gbl_panelIzquierdoBotonera = new GridBagLayout();
		panelIzquierdoBotonera.setLayout(gbl_panelIzquierdoBotonera);

		GridBagConstraints gbc_btnLimpiar = new GridBagConstraints();
		gbc_btnLimpiar.anchor = GridBagConstraints.LINE_END;
		gbc_btnLimpiar.gridx = 0;
		gbc_btnLimpiar.gridy = 0;
		panelIzquierdoBotonera.add(initBtnLimpiar(), gbc_btnLimpiar);

		GridBagConstraints gbc_btnPrincipio = new GridBagConstraints();
		gbc_btnPrincipio.insets = new Insets(0, 10, 0, 10);
		gbc_btnPrincipio.gridx = 1;
		gbc_btnPrincipio.gridy = 0;
		panelIzquierdoBotonera.add(initBtnPrincipio(), gbc_btnPrincipio);

		GridBagConstraints gbc_btnFinal = new GridBagConstraints();
		gbc_btnFinal.anchor = GridBagConstraints.LINE_START;
		gbc_btnFinal.gridx = 2;
		gbc_btnFinal.gridy = 0;
		panelIzquierdoBotonera.add(initBtnFinal(), gbc_btnFinal);

		return panelIzquierdoBotonera;
	}

	private JScrollPane initPanelConsola() {
		scrollPaneConsola = new JScrollPane();
		scrollPaneConsola.setViewportView(initConsola());

		return scrollPaneConsola;
	}

	/**
	 * ALWAYS_UPDATE moves the caret with every insert, even one made outside the event thread, so
	 * the view keeps scrolling to the newest log line.
	 */
	private JTextPane initConsola() {
		txConsola = new JTextPane();
		txConsola.setEditable(false);
		txConsola.setText("");
		DefaultCaret caret = (DefaultCaret)txConsola.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		return txConsola;
	}

	private JButton initBtnProductoRecogido() {
		btnProductoRecogido = new JButton("Producto recogido");
		btnProductoRecogido.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnProductoRecogido.setPreferredSize(new Dimension(150, 28));
		btnProductoRecogido.setFocusPainted(false);
		btnProductoRecogido.addActionListener(this);
		return btnProductoRecogido;
	}
	
	private JButton initBtnProductoTambor() {
		btnProductoTambor = new JButton("Producto en tambor");
		btnProductoTambor.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnProductoTambor.setPreferredSize(new Dimension(150, 28));
		btnProductoTambor.setFocusPainted(false);
		btnProductoTambor.addActionListener(this);
		return btnProductoTambor;
	}
	
	private JButton initBtnReposicionStart() {
		btnReposicionStart = new JButton("Empezar Reposición");
		btnReposicionStart.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnReposicionStart.setPreferredSize(new Dimension(150, 28));
		btnReposicionStart.setFocusPainted(false);
		btnReposicionStart.addActionListener(this);
		return btnReposicionStart;
	}
	
	private JButton initBtnReposicionStop() {
		btnReposicionStop = new JButton("Terminar Reposición");
		btnReposicionStop.setFont(new Font("Tahoma", Font.PLAIN, 11));	
		btnReposicionStop.setPreferredSize(new Dimension(150, 28));
		btnReposicionStop.setFocusPainted(false);
		btnReposicionStop.addActionListener(this);
		return btnReposicionStop;
	}
	
	private JSpinner initSpIntroducido() {
		// The initial value 1.5 is a double, so the double constructor applies and getValue
		// returns a Double, which actionPerformed casts to. The "0.00 €" editor then shows two
		// decimals, e.g. 1.5 as "1,50 €" or "1.50 €" depending on the locale.
		spIntroducido = new JSpinner(new SpinnerNumberModel(1.5, 0, 9.99, 0.1));
		jlIntroducido.setLabelFor(spIntroducido);

		JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spIntroducido, "0.00 €");
		spIntroducido.setEditor(editor);
		JFormattedTextField tf = editor.getTextField();
		tf.setHorizontalAlignment(SwingConstants.CENTER);
		return spIntroducido;
	}

	private JLabel initLabelIntroducido() {
		jlIntroducido =  new JLabel("Introducido: ");
		return jlIntroducido;
	}

	private JButton initBtnLimpiar() {
		btnLimpiar = new JButton("Limpiar");
		btnLimpiar.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnLimpiar.setHorizontalAlignment(SwingConstants.LEFT);
		btnLimpiar.setPreferredSize(new Dimension(100, 28));
		btnLimpiar.setHorizontalAlignment(SwingConstants.CENTER);
		btnLimpiar.setFocusPainted(false);
		btnLimpiar.addActionListener(this);

		return btnLimpiar;
	}

	private JButton initBtnPrincipio() {
		btnPrincipio = new JButton("Ir al principio");
		btnPrincipio.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnPrincipio.setFocusPainted(false);
		btnPrincipio.setPreferredSize(new Dimension(100, 28));
		btnPrincipio.addActionListener(this);

		return btnPrincipio;
	}

	private JButton initBtnFinal() {
		btnFinal = new JButton("Ir al final");
		btnFinal.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnFinal.setPreferredSize(new Dimension(100, 28));
		btnFinal.setFocusPainted(false);
		btnFinal.addActionListener(this);

		return btnFinal;
	}

	private JSpinner initSpRestante() {
		// The int 0 arguments are widened, since 9.99 rules out the int constructor, so this
		// spinner also holds a Double.
		spRestante = new JSpinner(new SpinnerNumberModel(0, 0, 9.99, 0.1));
		jlRestante.setLabelFor(spRestante);

		JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spRestante, "0.00 €");
		spRestante.setEditor(editor);
		JFormattedTextField tf = editor.getTextField();
		tf.setHorizontalAlignment(SwingConstants.CENTER);
		return spRestante;
	}

	private JLabel initLabelRestante() {
		jlRestante =  new JLabel("Restante: ");
		return jlRestante;
	}

	private JButton initBtnIntroducirDinero() {
		btnIntroducirDinero = new JButton("Introducir importe");
		btnIntroducirDinero.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnIntroducirDinero.setPreferredSize(new Dimension(150, 28));
		btnIntroducirDinero.addActionListener(this);
		btnIntroducirDinero.setFocusPainted(false);
		return btnIntroducirDinero;
	}

	private JButton initBtnConectar() {
		btnConectar = new JButton("Conectar");
		btnConectar.setFont(new Font("Tahoma", Font.PLAIN, 11));	
		btnConectar.setPreferredSize(new Dimension(150, 28));
		btnConectar.setIconTextGap(5);
		btnConectar.setIcon(estadoRojo);
		btnConectar.setFocusPainted(false);
		
		// When autoconnect is configured, the button starts as "Desconectar" with a green icon.
		// The text matters, because actionPerformed picks the connect or disconnect branch from
		// it.
		if (ConfigurationManager.getPropertyBool(ConfigurationManager.CONF_AUTOCONNECT)) {
			btnConectar.setText("Desconectar");
			btnConectar.setIcon(estadoVerde);
		}
		
		btnConectar.addActionListener(this);
		return btnConectar;
	}

	private JLabel initLabelLogo() {
		lblLogo = new JLabel("");
		lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
		
		BufferedImage logo = null;
		try {
			// The image is read from the classpath; a read failure is swallowed and leaves logo as
			// null.
			logo = ImageIO.read(SimuladorInterfaz.class.getResource("/img/dravoza.png"));
		} catch (Exception e) {

		}
		
		lblLogo.setIcon(new ImageIcon(logo));
		return lblLogo;
	}

	private void initIconosEstados() {
		BufferedImage iconRojo = null;
		BufferedImage iconAmarillo = null;
		BufferedImage iconVerde = null;

		// All three icons are read inside one try, so a failure prints the message and leaves any
		// icon not yet read as null.
		try {
			iconRojo = ImageIO.read(SimuladorInterfaz.class.getResource("/img/estado_rojo.png"));
			iconAmarillo = ImageIO.read(SimuladorInterfaz.class.getResource("/img/estado_amarillo.png"));
			iconVerde = ImageIO.read(SimuladorInterfaz.class.getResource("/img/estado_verde.png"));
		} catch (Exception e) {
			System.out.println("No se pueden cargar las imágenes de estado.");
		}

		estadoRojo = new ImageIcon(iconRojo);
		estadoAmarillo = new ImageIcon(iconAmarillo);
		estadoVerde = new ImageIcon(iconVerde);
	}

	/**
	 * Builds "dd/MM/yyyy HH:mm:ss" by hand, zero-padding each field below 10. Calendar.MONTH
	 * counts from 0, hence the +1: month index 2 prints "03", and hour 9 prints "09".
	 */
	private static String getFecha() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date());
		
		String fecha = "";

		if (gc.get(Calendar.DATE) < 10) {
			fecha += "0";
		}

		fecha += gc.get(Calendar.DATE);
		fecha += "/";

		if (gc.get(Calendar.MONTH) + 1 < 10) {
			fecha += "0";
		}

		fecha += (gc.get(Calendar.MONTH) + 1);
		fecha += "/";
		fecha += gc.get(Calendar.YEAR);
		fecha += " ";

		if (gc.get(Calendar.HOUR_OF_DAY) < 10) {
			fecha += "0";
		}

		fecha += gc.get(Calendar.HOUR_OF_DAY);
		fecha += ":";

		if (gc.get(Calendar.MINUTE) < 10) {
			fecha += "0";
		}

		fecha += gc.get(Calendar.MINUTE);
		fecha += ":";

		if (gc.get(Calendar.SECOND) < 10) {
			fecha += "0";
		}

		fecha += gc.get(Calendar.SECOND);
		return fecha;
	}

	/**
	 * Recomputes the icon and the command buttons from the combined state. For example, server
	 * CONECTADO (4) with client ESPERANDO (3) gives min 3: the icon is yellow and the buttons stay
	 * disabled.
	 */
	public void setEstadoCCMServer(int estado) {
		this.estadoCCMServer = estado;
		setIconoConectar();
		setBotonesComandos(Math.min(estadoCCMServer, estadoMonCliente) == CONECTADO);
	}

	/**
	 * Mirror of setEstadoCCMServer; both setters must update icon and buttons together, so that
	 * either state alone can hold the UI back.
	 */
	public void setEstadoMonCliente(int estado) {
		this.estadoMonCliente = estado;
		setIconoConectar();
		setBotonesComandos(Math.min(estadoCCMServer, estadoMonCliente) == CONECTADO);
	}

	/**
	 * Maps the less advanced of the two states to an icon: 0–1 red, 2–3 yellow, 4 green. Any value
	 * outside 0–4 leaves the current icon unchanged.
	 */
	public void setIconoConectar() {
		int estado = Math.min(this.estadoCCMServer, this.estadoMonCliente);
		
		if (estado == SIN_CONEXION || estado == ERRORES) {
			btnConectar.setIcon(estadoRojo);
		} else if (estado == CONECTANDO || estado == ESPERANDO) {
			btnConectar.setIcon(estadoAmarillo);
		} else if (estado == CONECTADO) {
			btnConectar.setIcon(estadoVerde);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			
			// Dispatches on the identity of the event source, so each component registered with
			// addActionListener(this) needs its own branch here.
			if (e.getSource() == btnLimpiar) {
				// Removing from 0 to the current length clears the whole console; the
				// BadLocationException this method catches comes from this call.
				txConsola.getDocument().remove(0, txConsola.getDocument().getLength());
			
			} else if (e.getSource() == btnPrincipio) {
				// With the pane inside scrollPaneConsola, moving the caret to either end scrolls
				// the view there.
				txConsola.setCaretPosition(0);
			
			} else if (e.getSource() == btnFinal) {
				txConsola.setCaretPosition(txConsola.getDocument().getLength());
			
			} else if (e.getSource() == btnIntroducirDinero) {
				
				// Both spinner models have double bounds, so their values are Doubles. They are
				// rounded to cents, as the spinners show them, and their toString gives the '.'
				// that formatea splits on.
				String introducido = formatea(Double.toString(Math.round((Double) spIntroducido.getValue() * 100) / 100.0));
				// Example: a spinner at 1.5 gives 150, then 1.5, then "1.5", and formatea turns
				// that into "1.50".
				String restante = formatea(Double.toString(Math.round((Double) spRestante.getValue() * 100) / 100.0));
				MonederoSocket.getMonederoSocket().sendCCMValor(introducido, restante);
				// Logs the same two values that were sent, in the order introduced then remaining.
				addConsola("Simulador", "Enviado CCM_Valor_Introducido_"+introducido+"CCM_Valor_Restante_"+restante, TYPE_SEND);
			
			} else if (e.getSource() == btnReposicionStart) {	
				
				MonederoSocket.getMonederoSocket().sendCCMRecargaStart();
				addConsola("Simulador", "Enviado CCM_Recarga_Start", TYPE_SEND);
			
			}  else if (e.getSource() == btnReposicionStop) {	
				
				MonederoSocket.getMonederoSocket().sendCCMRecargaStop();
				addConsola("Simulador", "Enviado CCM_Recarga_Stop", TYPE_SEND);
			
			} else if (e.getSource() == btnProductoTambor) {
				MonederoSocket.getMonederoSocket().sendCCMCommand("CCM_COMMAND_PRODUCTOTAMBOR" );
				addConsola("Simulador", "Enviado CCM_COMMAND_PRODUCTOTAMBOR", TYPE_SEND);
				
			} else if (e.getSource() == btnProductoRecogido) {
				
				MonederoSocket.getMonederoSocket().sendCCMProductoOut();
				addConsola("Simulador", "Enviado CCM_Producto_Out", TYPE_SEND);
			
			} else if (e.getSource() == mntmExit) {
				System.exit(0);
			
			} else if (e.getSource() == btnConectar) {
				if (btnConectar.getText() == "Conectar") {
					//Conectando
					addConsola("Simulador", "Iniciando Simulador", TYPE_INFO);
					// The server is started before the money socket. Buttons are enabled here
					// without waiting for either state to reach CONECTADO, and the icon is drawn
					// from the states as they currently stand.
					conectarCCMServer();
					conectarMonedero();
					setBotonesComandos(true);
					btnConectar.setText("Desconectar");
					btnConectar.setIconTextGap(5);
					setIconoConectar();
				} else {
					// Desconectando
					addConsola("Simulador", "Apagando simulador", TYPE_INFO);
					desconectarCCMServer();
					desconectarMonedero();
					setBotonesComandos(false);
					btnConectar.setText("Conectar");
					btnConectar.setIconTextGap(26);
					setIconoConectar();
					// Resetting both states after stopping turns the icon red and disables the
					// command buttons again through the setters.
					setEstadoCCMServer(SIN_CONEXION);
					setEstadoMonCliente(SIN_CONEXION);
				}
				
			} else if (e.getSource() == mntmConfiguracion) {
				// Each dialog is packed and centred over the main window before it is shown.
				JDialog conf = ConfiguracionDialog.getConfiguracionDialog();
				    conf.pack();
				    conf.setLocationRelativeTo(simuladorInterfaz);
				    conf.setVisible(true);
			
			} else if (e.getSource() == mntmAcerca) {
				JDialog acercaDe = DialogAcercaDe.getAcercaDeDialog();
				acercaDe.pack();
				acercaDe.setLocationRelativeTo(simuladorInterfaz);
				acercaDe.setVisible(true);
			}
			
		} catch (BadLocationException e1) {
			
		}
	}
		
	/**
	 * Normalises a decimal string to at least two fractional digits. ".5" becomes "0.50", "1.5"
	 * becomes "1.50", and "0.25" stays as it is. s must contain a '.', since every substring call
	 * depends on indexOf finding it.
	 */
	private String formatea(String s) {
		String resultado = "";
		
		if (s.indexOf('.') == 0) {
			resultado = "0";
		}
		
		resultado += s.substring(0, s.indexOf('.'));
		resultado += s.substring(s.indexOf('.'), s.length());
		
		// A length difference of 2 means exactly one digit follows the dot.
		if (s.length()-s.indexOf('.') == 2) {
			resultado += "0";
		}
		
		return resultado;
	}

	/**
	 * Only the five command buttons are toggled; the console toolbar and the connect button always
	 * stay enabled.
	 */
	private void setBotonesComandos(Boolean activo) {
		btnIntroducirDinero.setEnabled(activo);
		btnReposicionStart.setEnabled(activo);
		btnReposicionStop.setEnabled(activo);
		btnProductoTambor.setEnabled(activo);
		btnProductoRecogido.setEnabled(activo);
	}

	/**
	 * Calls loadCCMServer first, then starts the instance returned by getCCMServer.
	 */
	private void conectarCCMServer() {
		CCMServer.loadCCMServer();
		CCMServer.getCCMServer().start();
	}
	
	private void desconectarCCMServer() {
		CCMServer.getCCMServer().parar();
	}

	/**
	 * Follows the same order as conectarCCMServer: load first, then start the instance from the
	 * getter.
	 */
	private void conectarMonedero() {
		MonederoSocket.loadMonederoSocket();
		MonederoSocket.getMonederoSocket().start();
	}
	
	private void desconectarMonedero() {
		MonederoSocket.getMonederoSocket().parar();
	}
}
