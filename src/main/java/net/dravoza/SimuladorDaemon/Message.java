/*
 * Message is a mutable message envelope: a message name and a status string, plus untyped params
 * and values set through plain getters and setters. Its static constants hold the strings used for
 * command names, event names, OK/KO statuses and CCM tokens. The class has no validation, so any
 * field may stay null until it is set.
 */
package net.dravoza.SimuladorDaemon;

public class Message
{
	/**
	 * Request and command names, meant as values for the message field.
	 */
	public static final String GET_STATUS = "Status";
	public static final String GET_PLANNING = "GetPlanning";
	public static final String SELECT_PRODUCT = "SelectProduct";
	public static final String BUY_PRODUCT = "Buy";
	public static final String RETURN_MONEY = "ReturnMoney";
	public static final String REPLENISH_STOCK = "ReposicionStock";
	public static final String RECORD_VENDING_START = "RecordVending";
	public static final String RECORD_VENDING_FINISH = "FinishVendingRecord";
	public static final String CLEAR_CELL_STOCK = "VaciarStockCelda";
	public static final String DELIVER_PROM_PRODUCT = "EntregarProductoPromo";
	public static final String RECORD_SALE = "RegistrarVenta";
	public static final String RECORD_PROMOTION = "RegistrarPromo";
	public static final String DECREASE_STOCK = "DecrementarStock";
	public static final String RECORD_PRODUCT_DELIVERY = "RegistrarEntregaProducto";
	public static final String RECORD_ERROR = "RegistrarError";
	public static final String DELIVER_PRODUCT = "EntregaProducto";

	/**
	 * Event names.
	 */
	public static final String NEW_CASH = "Money";
	public static final String PURCHASE_FINISH = "GoodBuy";
	public static final String REPLENISH_START = "RecargaStart";
	public static final String REPLENISH_STOP = "RecargaStop";
	public static final String PRODUCT_OUT= "ProductoOUT";
	
	public static final String ERROR= "Error";	

	/**
	 * OK and KO are the two status strings defined here for the status field.
	 */
	public static final String STATUS_OK= "OK";
	public static final String STATUS_KO= "KO";
	public static final String CCM_GOODBYE= "CCM_DESPEDIDA_OK";

	public static final String CCM_REPLENISH_START= "CCM_RECARGA_START";
	public static final String CCM_REPLENISH_STOP= "CCM_RECARGA_STOP";
	public static final String CCM_PRODUCT_OUT= "CCM_PRODUCTO_OUT";	
	
	public static final String CCM_VALUE= "CCM_VALOR";

	/**
	 * CCM_COMMAND and CCM_OK end with an underscore, unlike the other CCM tokens.
	 */
	public static final String CCM_COMMAND= "CCM_COMMAND_";
	public static final String CCM_GET_STATUS = "CCM_Getstatus"; 
	public static final String CCM_STATUS_OK= "CCM_STATUS_OK";
	public static final String CCM_SELECT= "CCM_Select";
	public static final String CCM_OK= "CCM_OK_";
	public static final String CCM_WRITE= "CCM_Write";
	public static final String CCM_RETURN= "CCM_Devolucion";
	public static final String CCM_RETURN_OK= "CCM_OK_DEVOLUCION";
	public static final String CCM_OK_ROW_COLUMN = "CCM_OK_FILA_COLUMNA";
	/**
	 * CCM_GOODBYE_OK holds the same string as CCM_GOODBYE, so a comparison against either one
	 * matches the same text.
	 */
	public static final String CCM_GOODBYE_OK = "CCM_DESPEDIDA_OK";

	private String message;
	private String status;
	/**
	 * params and values are typed Object, so a reader must cast them to whatever type the sender
	 * stored, and the getters hand back that stored reference directly.
	 */
	private Object params;
	private Object values; 
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Object getParams() {
		return params;
	}
	public void setParams(Object params) {
		this.params = params;
	}
	public Object getValues() {
		return values;
	}
	public void setValues(Object values) {
		this.values = values;
	}
}
