package rs.evvinor.msg.device.cashregister.data;

/**
 * Stand-in for the host's CashRegisterControl: a control command for the fiscal cash register,
 * named by its code (e.g. "X" for the interim report, "Z" for the daily closing).
 */
public class CashRegisterControl
{
	private String controlCode;

	public String getControlCode()
	{
		return controlCode;
	}

	public void setControlCode(String controlCode)
	{
		this.controlCode = controlCode;
	}
}
