package rs.evvinor.db;

/** Stand-in for the host's PzEntity: common base of every JPA entity of the stand-in; it holds no state. */
public abstract class PzEntity implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
}
