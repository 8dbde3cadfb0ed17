package rs.evvinor.db.entity;

/** Stand-in for the host's Robnagrupa: a goods group (table robnagrupa, key oznRobGr) that discount scales may refer to. */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "robnagrupa")
public class Robnagrupa extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznRobGr", length = 20)
	private String oznRobGr;

	@Column(name = "naziv")
	private String naziv;

}
