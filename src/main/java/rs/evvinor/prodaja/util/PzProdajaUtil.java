/*
 * Supports the sales module, with static helpers that all work through JPA entity managers. It
 * builds native archive-search queries whose columns depend on the document type. It reduces a
 * service invoice by the storno invoices already issued against it. It keeps stock rows (Stanje)
 * in step with an invoice's life: entering items allocates quantity, archiving lowers physical
 * quantity, deleting releases the allocation, and sending a FAKTURA back to preparation restores
 * both. It also sends bills and control codes to the default cash register, turns a Lista into a
 * Faktura, records missed sales, and checks customer groups, moderator approval, payment tolerance
 * and credit limits. Methods that take an EntityManager leave transactions to the caller; most
 * overloads without one open their own and close it.
 */
package rs.evvinor.prodaja.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.jms.JMSException;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDefaultDokumentCustomizer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.commons.PzBrojacRj;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikalfakturaparameter;
import rs.evvinor.db.entity.ArtikalfakturaparameterPK;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Dokumentpotvrda;
import rs.evvinor.db.entity.DokumentpotvrdaPK;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Komitentgrupa;
import rs.evvinor.db.entity.Komitentparameter;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Rabat;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.db.entity.Uslugafaktura;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.msg.device.cashregister.CashRegisterHandler;
import rs.evvinor.msg.device.cashregister.data.Article;
import rs.evvinor.msg.device.cashregister.data.CashRegisterBill;
import rs.evvinor.msg.device.cashregister.data.CashRegisterControl;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzborModeratora;
import rs.evvinor.prodaja.gui.util.PanelRabati;
import rs.evvinor.service.msg.chat.textComponent.notification.NotificationText;
import rs.evvinor.sifarnici.util.KomitentPrometUtility;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

/**
 * Holds no instance state; the only shared data are the static key and discriminator strings
 * below.
 */
public class PzProdajaUtil {

	/**
	 * Keys of the parameters map that toFaktura reads: the Radnajedinica under PARAMETER_RJ and
	 * the document type string under PARAMETER_TIP.
	 */
	public static final String  PARAMETER_RJ="RJ";
	public static final String  PARAMETER_TIP="TIP_DOKUMENTA";
	public static final String TRANSFORMER = "FAKTURA_TRANSFORMER";
	
	/**
	 * Keys for the customer, dates and exchange rate that toFaktura copies onto the invoice for
	 * every type except FAKTURA_INTERNI_RACUN.
	 */
	public static final String 	PARAMETER_KOMITENT="KOMITENT";
	public static final String 	PARAMETER_DATUM_IZRADE="DATUM_IZRADE";
	public static final String 	PARAMETER_DATUM_PROMETA="DATUM_PROMETA";
	public static final String 	PARAMETER_DATUM_VALUTE="DATUM_VALUTE";
	public static final String 	PARAMETER_KURS="KURS";

	/**
	 * Values matched against Komitentgrupa.tip by pripadaGrupi to find the critical and the black
	 * group.
	 */
	private static String KRITICNA_GRUPA_TIP="KRITICNA";
	private static String CRNA_GRUPA_TIP="CRNA";
	/**
	 * Prefix of Artikalfakturaparameter keys for discounts: the key is the prefix followed by the
	 * Rabat id, so Rabat id 7 gives RBT7.
	 */
	private static String RABAT_DISCRIMINATOR="RBT";
	public static String ZATVARANJE_FAKTURE_AVANSOM_DISCRIMINATOR="ZFA";
				
	/**
	 * Metoda koja daje odgovarajuci upit za pretragu dokumenata.
	 * @param dokument - dokument za ciji tip se pretraga obavlja
	 * @param stornoExpression - izraz koji se dodaje na uslov f.storno
	 * @param datumOd - pocetni datum
	 * @param datumDo - krajnji datum
	 * @param rj - radna jedinica
	 * @param sfrKomitent - sifra komitenta
	 * @param oznDokument - oznaka dokumenta
	 * @param dodatniUslov
	 * @return upit za pretragu
	 */	
	public static Query getPretragaIzArhiveQuery(PzDokument dokument,String stornoExpression,Date datumOd,Date datumDo,Radnajedinica rj,int sfrKomitent,String oznDokument,String dodatniUslov){
		EntityManager em=PzEntityManager.getEm();
		// The entity manager stays open because the returned query runs on it.
		return getPretragaIzArhiveQuery(em, dokument, stornoExpression, datumOd, datumDo, rj, sfrKomitent, oznDokument, dodatniUslov);
	}
	
	
	/**
	 * Metoda koja daje odgovarajuci upit za pretragu dokumenata.
	 * @param em
	 * @param dokument - dokument za ciji tip se pretraga obavlja
	 * @param stornoExpression - izraz koji se dodaje na uslov f.storno
	 * @param datumOd - pocetni datum
	 * @param datumDo - krajnji datum
	 * @param rj - radna jedinica
	 * @param sfrKomitent - sifra komitenta
	 * @param oznDokument - oznaka dokumenta
	 * @param dodatniUslov
	 * @return upit za pretragu
	 */
	
	public static Query getPretragaIzArhiveQuery(EntityManager em,PzDokument dokument,String stornoExpression,Date datumOd,Date datumDo,Radnajedinica rj,int sfrKomitent,String oznDokument,String dodatniUslov){
		Query rez=null;
		try {
			
			// The query is built in three stages: a type-specific SELECT/FROM/WHERE, then optional
			// filters, then a type-specific GROUP BY and the ORDER BY. Tokens such as ':datumOD'
			// are plain text, replaced by string substitution further down rather than bound as
			// JPA parameters, which is why they already sit inside quotes.
			String upit="";			
			
			// For service invoices, three correlated subselects split the service value into
			// columns by tax flags: with tax; without tax but with a deduction right; and without
			// either. A row fills only the column matching its flags. Storno documents show
			// negated amounts.
			if(dokument instanceof Fakturausluga){
				upit="SELECT f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.proknjizen, (SELECT CASE f.storno WHEN 1 THEN -fu.vrednostUsluga ELSE fu.vrednostUsluga END FROM Faktura fu WHERE fu.idDok = f.idDok AND f.saPorezom=1), CASE f.storno WHEN 1 THEN -SUM(taksa.iznos) ELSE SUM(taksa.iznos) END, (SELECT CASE f.storno WHEN 1 THEN -fu.vrednostUsluga ELSE fu.vrednostUsluga END FROM Faktura fu WHERE fu.idDok = f.idDok AND f.saPorezom=0 AND f.saPravomNaOdbitak=1), (SELECT CASE f.storno WHEN 1 THEN -fu.vrednostUsluga ELSE fu.vrednostUsluga END FROM Faktura fu WHERE fu.idDok = f.idDok AND f.saPorezom=0 AND f.saPravomNaOdbitak=0), CASE f.storno WHEN 1 THEN -f.iznos ELSE f.iznos END, f.usernamekraj, f.idDok "
				    +"FROM Komitent k , Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.storno"+stornoExpression+" AND f.arhiviran=1 AND f.datum>=':datumOD' AND f.datum<=':datumDO' "+
				    "AND f.oznRj=':rj' AND f.oznOgranak=':ogranak' AND f.sfrKomitent=k.sfrKomitent AND f.tip='"+TipDokumentConfig.get().FAKTURA_USLUGA+"'";
			}else{
				// Every other document is treated as a Faktura; a different class fails this cast,
				// which the catch below rethrows as a RuntimeException.
				Faktura f=(Faktura)dokument;
				// A unit kept in the PRODAJNA way leaves purchase-value and net-value columns out
				// of the FAKTURA, FAKTURA_INTERNI_RACUN and FAKTURA_TRANZITA queries. A null rj
				// keeps prodajna false.
				boolean prodajna=false;
				if(rj!=null)
					prodajna=rj.getNacinVodjenja().equals("PRODAJNA");
				// Retail-origin invoices get a shorter column list, with no posting flag, discount
				// or purchase columns. Both variants also include FAKTURA_IZ_SERVISA rows and
				// exclude the POCETNO, TRENUTNA_SITUACIJA and from-order subtypes.
				if(f.getTip().equals("FAKTURA")){
					if(f.izMaloprodaje()){
						upit="SELECT f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.datValute, CASE f.storno WHEN 1 THEN -f.iznos ELSE f.iznos END, CASE f.storno WHEN 1 THEN -SUM(taksa.iznos) ELSE SUM(taksa.iznos) END, f.usernamekraj, f.idDok "
								+"FROM Komitent k , Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.storno"+stornoExpression+" AND f.arhiviran=1 AND f.datum>=':datumOD' AND f.datum<=':datumDO' AND "+
								"f.tip in (':tip', 'FAKTURA_IZ_SERVISA') "+
							    "AND f.podTip not in ('POCETNO', 'TRENUTNA_SITUACIJA','"+TipDokumentConfig.get().PODTIP_FAKTURA_SA_NALOGA+"') AND f.oznRj=':rj' AND f.oznOgranak=':ogranak' "+
							    "AND f.sfrKomitent=k.sfrKomitent";
					}else{
						// The column count here depends on prodajna: nine leading columns, two
						// optional, two trailing, so 13 columns for a non-PRODAJNA unit and 11
						// otherwise. Callers reading rows by index must account for this.
						upit="SELECT f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.datValute, f.proknjizen, CASE f.storno WHEN 1 THEN -f.iznos ELSE f.iznos END, CASE f.storno WHEN 1 THEN -f.rabatUkupno ELSE f.rabatUkupno END, CASE f.storno WHEN 1 THEN -SUM(taksa.iznos) ELSE SUM(taksa.iznos) END";
						if(!prodajna)
							upit+=", CASE f.storno WHEN 1 THEN -f.nabavnaUkupno ELSE f.nabavnaUkupno END, CASE f.storno WHEN 1 THEN -(f.iznos-SUM(taksa.iznos)) ELSE (f.iznos-SUM(taksa.iznos)) END";
						upit+=", f.usernamekraj, f.idDok";
						upit+=" FROM Komitent k, Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.storno"+stornoExpression+" AND f.arhiviran=1 AND f.datum>=':datumOD' AND f.datum<=':datumDO' AND "+
								"(f.tip=':tip' OR f.tip='FAKTURA_IZ_SERVISA') "+
								"AND f.podTip not in ('POCETNO', 'TRENUTNA_SITUACIJA','"+TipDokumentConfig.get().PODTIP_FAKTURA_SA_NALOGA+"') AND f.oznRj=':rj' AND f.oznOgranak=':ogranak' "+
								"AND f.sfrKomitent=k.sfrKomitent";
					}
				}else if(f.getTip().equals("OTPREMNICA")){
					// Delivery-note amounts count only for podtip 'SA'; other subtypes show 0. The
					// second amount subtracts stornoIznos. For example, an SA note with iznos 500
					// and stornoIznos 100 shows 500 and 400, or -500 and -400 when it is itself a
					// storno. The subselect brings the number of the linked invoice.
					upit="SELECT f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, " +
							"CASE WHEN (f.podtip = 'SA' and f.storno = 0) THEN f.iznos ELSE 0 END + CASE WHEN (f.podtip = 'SA' and f.storno = 1) THEN -f.iznos ELSE 0 END, "+
							"CASE WHEN (f.podtip = 'SA' and f.storno = 0) THEN f.iznos-f.stornoIznos ELSE 0 END + CASE WHEN (f.podtip = 'SA' and f.storno = 1) THEN -(f.iznos-f.stornoIznos) ELSE 0 END, "+
							"(SELECT fak.oznDokumenta FROM Faktura fak where fak.idDok = f.faktura), "+
							"SUM(CASE WHEN (f.podtip = 'SA' and f.storno = 0) THEN taksa.iznos ELSE 0 END) + SUM(CASE WHEN (f.podtip = 'SA' and f.storno = 1) THEN -taksa.iznos ELSE 0 END), "+
							"f.zauzeto, f.usernamekraj, f.idDok";
					upit+=" FROM Komitent k, Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.storno"+stornoExpression+" AND f.arhiviran=1 AND f.datum>=':datumOD' AND f.datum<=':datumDO' AND f.tip=':tip' "+
							"AND f.oznRj=':rj' AND f.oznOgranak=':ogranak' AND f.sfrKomitent=k.sfrKomitent";
											
				}else if(f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE")){				
					// Shows the amount, the amount still open after stornoIznos, and the PDV, each
					// negated for storno documents.
					upit="SELECT f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, CASE f.storno WHEN 1 THEN -f.iznos ELSE f.iznos END,"+
							" CASE f.storno WHEN 1 THEN -(f.iznos-f.stornoIznos) ELSE f.iznos-f.stornoIznos END, CASE f.storno WHEN 1 THEN -SUM(taksa.iznos) ELSE SUM(taksa.iznos) END, f.usernamekraj, f.idDok";
					upit+=" FROM Komitent k, Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.storno"+stornoExpression+" AND f.arhiviran=1 AND f.datum>=':datumOD' AND f.datum<=':datumDO' AND f.tip=':tip' "+
							"AND f.oznRj=':rj' AND f.oznOgranak=':ogranak' AND f.sfrKomitent=k.sfrKomitent";
				}else if(f.getTip().equals("PROFAKTURA")){
					upit="SELECT f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, CASE f.storno WHEN 1 THEN -f.iznos ELSE f.iznos END, CASE f.storno WHEN 1 THEN -SUM(taksa.iznos) ELSE SUM(taksa.iznos) END, f.usernamekraj, f.idDok";
					upit+=" FROM Komitent k, Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.storno"+stornoExpression+" AND f.arhiviran=1 AND f.datum>=':datumOD' AND f.datum<=':datumDO' AND f.tip=':tip' "+
							"AND f.oznRj=':rj' AND f.oznOgranak=':ogranak' AND f.sfrKomitent=k.sfrKomitent";
				}else if(f.getTip().equals("AVANSNI_RACUN")){
					// Advance invoices keep their amounts unsigned, add the paid amount, and are
					// not limited to a unit. The :rj and :ogranak substitution is therefore
					// skipped for this type below.
					upit="SELECT f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.iznos, SUM(taksa.iznos), f.uplata, f.usernamekraj, f.idDok";
					upit+=" FROM Komitent k, Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.storno"+stornoExpression+" AND f.arhiviran=1 AND f.podTip in ('AVANSNI_RACUN_KOLICINA'"+", 'AVANSNI_RACUN_IZNOS') "+
							"AND f.datum>=':datumOD' AND f.datum<=':datumDO' AND f.tip=':tip' "+
							"AND f.sfrKomitent=k.sfrKomitent";
				}else if(f.getTip().equals("FAKTURA_INTERNI_RACUN")){
					// Internal invoices have no Komitent join, so the rows carry no customer
					// columns; the GROUP BY for this type leaves out k as well.
					if(f.izMaloprodaje()){
						upit="SELECT f.oznDokumenta, f.datum, CASE f.storno WHEN 1 THEN -(f.iznos-SUM(taksa.iznos)) ELSE (f.iznos-SUM(taksa.iznos)) END, CASE f.storno WHEN 1 THEN -SUM(taksa.iznos) ELSE SUM(taksa.iznos) END, CASE f.storno WHEN 1 THEN -f.iznos ELSE f.iznos END, f.usernamekraj, f.idDok";
						upit+=" FROM Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.datum>=':datumOD' AND f.datum<=':datumDO' AND f.tip=':tip' AND f.oznRj=':rj' AND f.oznOgranak=':ogranak' AND f.storno"+stornoExpression+" AND f.arhiviran=1";
					}else{
						upit="SELECT f.oznDokumenta, f.datum, f.proknjizen, CASE f.storno WHEN 1 THEN -(f.iznos-SUM(taksa.iznos)) ELSE (f.iznos-SUM(taksa.iznos)) END, CASE f.storno WHEN 1 THEN -SUM(taksa.iznos) ELSE SUM(taksa.iznos) END, CASE f.storno WHEN 1 THEN -f.iznos ELSE f.iznos END";
						if(!f.izMaloprodaje()&&!prodajna)
							upit+=", CASE f.storno WHEN 1 THEN -f.nabavnaUkupno ELSE f.nabavnaUkupno END";
						upit+=", f.usernamekraj, f.idDok";
						upit+=" FROM Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.datum>=':datumOD' AND f.datum<=':datumDO' AND f.tip=':tip' AND f.oznRj=':rj' AND f.oznOgranak=':ogranak' AND f.storno"+stornoExpression+" AND f.arhiviran=1";
					}
				}else if(f.getTip().equals("FAKTURA_TRANZITA")){
					// Transit invoices show amounts as stored, without negating storno documents.
					upit="SELECT f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.datValute, f.proknjizen, f.iznos, f.rabatUkupno, SUM(taksa.iznos)";
					if(!prodajna)
						upit+=", f.nabavnaUkupno";
					upit+=", f.usernamekraj, f.idDok";
					upit+=" FROM Komitent k, Faktura f LEFT JOIN Taksafaktura taksa ON f.idDok = taksa.idDok AND taksa.vrsta='PDV' WHERE f.storno"+stornoExpression+" AND f.arhiviran=1 AND f.datum>=':datumOD' AND f.datum<=':datumDO' AND f.tip=':tip' "+
							"AND f.oznRj=':rj' AND f.oznOgranak=':ogranak' AND f.sfrKomitent=k.sfrKomitent";					
				}
			}
			
			// An sfrKomitent of 0 means all customers. oznDokument and dodatniUslov must not be
			// null, because equals is called on them.
			if(dokument instanceof Faktura){
				if(sfrKomitent!=0){
					upit+=" AND f.sfrKomitent=':komitent'";
					upit=upit.replace(":komitent", sfrKomitent+"");
				}
				if(!oznDokument.equals("")){
					// oznaka dokumenta se prosledjuje kao parametar upita
					upit+=" AND f.oznDokumenta=?1";
				}
				// For delivery notes, dodatniUslov is spliced in as the operator before null on
				// f.faktura. "IS NOT" keeps notes tied to an invoice and not marked zauzeto. Any
				// other value keeps notes without an invoice, or invoiced and zauzeto, that are
				// not storno and still have an open value. For other types, "=" keeps fully paid
				// documents and any other value keeps those with uplata different from iznos.
				if(!dodatniUslov.equals("")){
					if(dokument.getTip().equals("OTPREMNICA")){
						if(dodatniUslov.equals("IS NOT")){
							upit+=" AND f.faktura "+dodatniUslov+" null and f.zauzeto is null";
						}else{
							upit+=" AND (f.faktura "+dodatniUslov+" null OR f.faktura is not null and f.zauzeto is not null) AND f.storno = 0 and f.iznos - f.stornoIznos != 0";
						}
					}else{
						if(dodatniUslov.equals("=")){
							upit+=" AND f.uplata = f.iznos";
						}else{
							upit+=" AND f.uplata <> f.iznos";
						}
					}					
				}
			}
			// Grouping is needed because SUM(taksa.iznos) adds up the PDV rows joined to each
			// document. A type matched by no branch gets no GROUP BY.
			if(dokument.getTip().equals("FAKTURA")){
				upit+=" GROUP BY f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.datValute, f.proknjizen, f.iznos, f.rabatUkupno, f.nabavnaUkupno, f.idDok, f.rbrDok, f.storno, f.usernamekraj";
			}else if(dokument.getTip().equals("OTPREMNICA")){
				upit+=" GROUP BY f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.iznos, f.stornoIznos, f.faktura, f.zauzeto, f.idDok, f.rbrDok, f.podtip, f.storno, f.usernamekraj ";
			}else if(dokument.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE")){
				upit+=" GROUP BY f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.iznos, f.stornoIznos, f.idDok, f.rbrDok, f.storno, f.usernamekraj ";
			}else if(dokument.getTip().equals("PROFAKTURA")){
				upit+=" GROUP BY f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.iznos, f.idDok, f.rbrDok, f.usernamekraj ";
			}else if(dokument.getTip().equals("AVANSNI_RACUN")){
				upit+=" GROUP BY f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.iznos, f.uplata, f.idDok, f.rbrDok, f.usernamekraj";
			}else if(dokument.getTip().equals("FAKTURA_INTERNI_RACUN")){
				upit+=" GROUP BY f.oznDokumenta, f.datum, f.proknjizen, f.iznos, f.nabavnaUkupno, f.idDok, f.rbrDok, f.storno, f.usernamekraj";
			}else if(dokument.getTip().equals("FAKTURA_TRANZITA")){
				upit+=" GROUP BY f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.datValute, f.proknjizen, f.iznos, f.rabatUkupno, f.nabavnaUkupno, f.idDok, f.rbrDok, f.usernamekraj ";
			}else if(dokument.getTip().equals("FAKTURA_USLUGA")){
				upit+=" GROUP BY f.oznDokumenta, k.sfrKomitent, k.naziv, f.datum, f.proknjizen, f.iznos, f.saporezom, f.sapravomnaodbitak, f.idDok, f.rbrDok, f.storno, f.usernamekraj";
			}
			// Rows come ordered by date and then by sequence number within the day.
			upit+=" ORDER BY f.datum, f.rbrDok";			
			// java.sql.Date.toString gives yyyy-mm-dd, which is compared against f.datum; both
			// bounds are inclusive.
			upit=upit.replace(":datumOD", datumOd.toString()).replace(":datumDO", datumDo.toString());
			
			// Every type except the advance invoice filters on the unit, so rj must be set for
			// those types.
			if(!dokument.getTip().equals("AVANSNI_RACUN"))
				upit=upit.replace(":rj", rj.getId().getOznRj()).replace(":ogranak", rj.getId().getOznOgranak());
			
			if(dokument instanceof Faktura)
				upit=upit.replace(":tip", dokument.getTip());
			// The native query returns Object[] rows in the column order built above.
			rez=em.createNativeQuery(upit);
			// Binds the ?1 placeholder that was appended under the same condition above.
			if(dokument instanceof Faktura&&!oznDokument.equals(""))
				rez.setParameter(1, oznDokument);
			// Asks EclipseLink for a scrollable cursor rather than a fully loaded list.
			rez.setHint("eclipselink.cursor.scrollable",  "True");
		} catch (Exception e) {
			// Any failure, such as a bad cast or a missing unit, is printed and rethrown
			// unchecked, so callers get no null query.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return rez;
		
	}
	
	/**
	 * Metoda koja pravi storno fakturu na osnovu orginala.
	 * @param original
	 * @throws Exception
	 */
	
	public static Fakturausluga createStornoFakturaUsluga( Fakturausluga original) throws Exception {
		// Runs the entity-manager overload on a fresh manager that is closed afterwards. The
		// returned original is only changed in memory; no persist or merge is called on this path.
		EntityManager em=PzEntityManager.getEm();		
		try{
			return createStornoFakturaUsluga(original, em);
		}finally{
			em.close();
		}

	}
	
	/**
	 * Metoda koja pravi storno fakturu na osnovu orginala.
	 * @param original
	 * @param em
	 * @throws Exception
	 */
	
	public static Fakturausluga createStornoFakturaUsluga(Fakturausluga original,EntityManager em) throws Exception{
		// Forwarding invoices are reduced item by item. Other service invoices are reduced by tax
		// rows and by the first item's price.
		if(original.jeFakturaSpedicije()){
			return createStornoFakturaSpedicije(original, em);
		}else{
			return createStornoFaktUsluga(original, em);
		}
	}
	
	private static Fakturausluga createStornoFaktUsluga( Fakturausluga original,EntityManager em) throws Exception{
		
		// Loads every storno invoice whose original is this document; the id is concatenated into
		// the JPQL.
		Query q=em.createQuery("select f from Fakturausluga f where f.original.idDok="+original.getIdDok());
		
		Iterator i=q.getResultList().iterator();
		
		while(i.hasNext()){
			
		// Each storno found is subtracted from the original, so after the loop the original holds
		// what is still not cancelled. For example, a first-item price of 1000 with stornos of 300
		// and 200 ends at 500. The first-item step needs at least one item on both documents.
		Fakturausluga stornoFU=(Fakturausluga)i.next();
        
        // Tax rows are subtracted only when the storno was issued with tax.
        if(stornoFU.getSaPorezom()==1){
        
        	Iterator iter=stornoFU.getTaksafakturas().iterator();

        	while(iter.hasNext()){

        		Taksafaktura taksa=(Taksafaktura)iter.next();

        		umanjiIznosTakse(original, taksa);

        	};	
        }	
		((Stavkafaktureusl)original.getStavkafaktureusls().get(0)).setCena(((Stavkafaktureusl)original.getStavkafaktureusls().get(0)).getCena()-((Stavkafaktureusl)stornoFU.getStavkafaktureusls().get(0)).getCena());											
		}		
		return original;
	}
	
	private static Fakturausluga createStornoFakturaSpedicije( Fakturausluga original,EntityManager em) throws Exception{
		
		Query q=em.createQuery("select f from Fakturausluga f where f.original.idDok="+original.getIdDok());
		
		Iterator i=q.getResultList().iterator();
		
		while(i.hasNext()){
			
			Fakturausluga stornoFU=(Fakturausluga)i.next();
			
			// Each storno item is matched against the original's items by umanjiIznosStavke.
			Iterator iter=stornoFU.getStavkafaktureusls().iterator();

			while(iter.hasNext()){
			
				Stavkafaktureusl stavka=(Stavkafaktureusl)iter.next();
				
				umanjiIznosStavke(original, stavka);
							
			};
		
		}
		
		return original;
	}
	
	/**
	 * Subtracts one storno tax row from the first original tax row in the same tariff group; a
	 * group with no match leaves the original unchanged.
	 */
	private static void umanjiIznosTakse(Fakturausluga original, Taksafaktura taksa) {
		
		Iterator<? extends PzTaksaDokument> i=original.getTaksadokuments().iterator();
		
		while(i.hasNext()){
		
			Taksafaktura taksaOriginala=(Taksafaktura)i.next();
			
			if(taksaOriginala.getId().getOznTarGr().equals(taksa.getId().getOznTarGr())){
				
				// A storno base equal to the original base removes the row; any other base
				// subtracts base and amount. For example, base 1000 and tax 200 less 400 and 80
				// leaves 600 and 120. BigDecimal.equals also compares scale, so 1000.00 and 1000.0
				// count as different.
				if(taksaOriginala.getOsnovica().equals(taksa.getOsnovica())){
					
					original.getTaksafakturas().remove(taksaOriginala);					
				
				}else{
									
					taksaOriginala.setOsnovica(taksaOriginala.getOsnovica().subtract(taksa.getOsnovica()));
					taksaOriginala.setIznos(taksaOriginala.getIznos().subtract(taksa.getIznos()));				
					
				};
				
				// Leaves the loop right after the first match, also right after a removal, so only
				// one row per tariff group is touched.
				break;
				
			}
						
		}
		
	}
	
	/**
	 * Subtracts a storno item's price from the original item with the same product code and the
	 * same ordinal number.
	 */
	private static void umanjiIznosStavke(Fakturausluga original, Stavkafaktureusl stavka) {
		
		BigDecimal originalCena;
		BigDecimal stavkaCena;
		BigDecimal razlika; 
		
		Iterator<Stavkafaktureusl> i=original.getStavkafaktureusls().iterator();
		
		while(i.hasNext()){
		
			Stavkafaktureusl stavkaOriginala=i.next();
			
			if(stavkaOriginala.getUsluga().getSfrProizvod().equals(stavka.getUsluga().getSfrProizvod())&&stavkaOriginala.getId().getrBroj()==stavka.getId().getrBroj()){
				
				originalCena=BDConverter.getIznos(stavkaOriginala.getCena());
				
				stavkaCena=BDConverter.getIznos(stavka.getCena());
				
				razlika=originalCena.subtract(stavkaCena);							
				
				// The zero test uses BigDecimal.equals against 0.00, so the item is removed only
				// when the difference is zero with scale two. For example, 150.00 minus 150.00
				// removes the item, while 150.00 minus 50.00 sets the price to 100.0.
				if(razlika.equals(new BigDecimal("0.00"))){
					
					original.getStavkafaktureusls().remove(stavkaOriginala);
				
				}else{
				
					stavkaOriginala.setCena(razlika.doubleValue());
					
				};
				
				break;
				
			}
						
		}
		
	}
	
	public static boolean updateStanjeInsert(Faktura f,Artikalfaktura af,double kolicina,double kolSaKons,String konsignacija,boolean insert,boolean obavestavanjeKorisnika,boolean radSaKonsignacijama,EntityManager em,boolean dajStaDas) throws Exception{
		
		// Documents marked for delivery notes and the listed types do not touch stock, and the
		// method returns true for them at once.
		if(f.getZaOtpremnice()!=1&&!f.getTip().equals("PROFAKTURA")&&!f.getTip().equals("AVANSNI_RACUN")&&!f.getTip().equals("FAKTURA_TRANZITA")&&!f.getTip().equals("FAKTURA_IZ_SERVISA")&&!f.getTip().equals("SLIKA_MALOPRODAJNOG_RACUNA")&&!f.getTip().equals("PROPUSTENA_PRODAJA")){
										
			// Finds the stock row for this article in the invoice's unit.
			Stanje s=em.find(Stanje.class, new StanjePK(af.getSifra(), f.getRadnajedinica()));
			
			// On insert, a missing stock row is created with the item's price and persisted, so
			// the allocation below has a row to work on.
			if(insert&&s==null){
				s=new Stanje();
				StanjePK sPK=new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica());
				s.setId(sPK);
				s.setProdCena(af.getCena());	
				em.persist(s);
			}
			// An item whose PDV tariff group starts with U only refreshes the selling price and
			// returns before any quantity is allocated.
			if(af.getTaksa("PDV").getOznTarGr().startsWith("U")){
				s.setProdCena(af.getCena());
				return true;
			}
			
			// When editing (insert false), the quantity still held in af is released first, both
			// in the unit and in its consignment, and then the new kolicina is allocated below.
			// For example, going from 5 to 8 gives -5 and then +8, a net +3. The old quantity must
			// therefore still be in af when this is called.
			if(!insert && !f.getTip().equals("FAKTURA_INTERNI_RACUN")){
				s.setAlocKolicina(BDConverter.getKolicina(s.getAlocKolicina()-af.getKolicina()).doubleValue());			
				if(af.getKolSaKons()>0){
					// The consignment unit shares the invoice unit's branch and is identified by
					// the item's consignment code.
					RadnajedinicaPK id=new RadnajedinicaPK(f.getRadnajedinica().getId().getOznOgranak(), af.getKonsignacija());
					Radnajedinica rj=em.find(Radnajedinica.class, id);
					Stanje sKons=em.find(Stanje.class, new StanjePK(af.getSifra(), rj));
					sKons.setAlocKolicina(BDConverter.getKolicina(sKons.getAlocKolicina()-af.getKolSaKons()).doubleValue());
				}
			}
			
			// The take-what-is-available mode allocates up to the available quantity and trims the
			// item to match. For example, 3 available and 5 asked sets the item to 3 and allocates
			// 3. It returns false when nothing is available and always returns before the checks
			// and common allocation below.
			if(dajStaDas){
				if(s.getRaspolozivaKolicina()>0){
					if(s.getRaspolozivaKolicina()>=kolicina){
						s.setAlocKolicina(s.getAlocKolicina()+kolicina);
					}else{
						af.setKolicina(s.getRaspolozivaKolicina());
						s.setAlocKolicina(s.getAlocKolicina()+s.getRaspolozivaKolicina());
					}
					PzEntityManager.update(s, em);
					return true;
				}else{
					return false;
				}
			}else{
				// In a unit where minus quantities are ZABRANJEN, a shortfall asks the user
				// whether to continue only when notification is on. An answer of 1 aborts;
				// otherwise, and with notification off, the full quantity is allocated anyway.
				if(f.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")&&kolicina>s.getRaspolozivaKolicina()){
					if(obavestavanjeKorisnika){
						int rez=PzSwingUtility.daNeDijalog(null, "Nema dovoljno raspoložive količine. Nastavljate dalje?", "", null,false);
						if(rez==1)
							return false;
					}									
				}else if(f.getRadnajedinica().getMinusKolicine().equals("KONSIGNACIJA")){
	        		if(radSaKonsignacijama){
				   		    if(!konsignacija.equals("")){
				   		    	RadnajedinicaPK id=new RadnajedinicaPK(f.getRadnajedinica().getId().getOznOgranak(), konsignacija);
								Radnajedinica rj=em.find(Radnajedinica.class, id);
								Stanje sKons=em.find(Stanje.class,new StanjePK(af.getSifra(), rj));
								if(!(sKons.getRaspolozivaKolicina()>=kolSaKons)){
									if(obavestavanjeKorisnika)
										PzSwingUtility.showErrorMessage(null, "Nema dovoljno raspoložive količine artikla "+af.getSifra()+" u konsignaciji "+konsignacija+"!");
									return false;
								}
								sKons.setAlocKolicina(sKons.getAlocKolicina()+kolSaKons);
				   		    }
	        		}else{
						// Without consignment work, this mode refuses any quantity above what the
						// unit has available.
						if(kolicina>s.getRaspolozivaKolicina()){
							if(obavestavanjeKorisnika)
								PzSwingUtility.showErrorMessage(null, "Nema dovoljno raspoložive količine artikla "+af.getSifra()+" u konsignaciji "+konsignacija+"!");
							return false;
						}
	        		}
				}
			}

			// Internal invoices never allocate, matching updateStanjeBrisanje, which does not
			// release for them.
			if(!f.getTip().equals("FAKTURA_INTERNI_RACUN"))
				s.setAlocKolicina(s.getAlocKolicina()+kolicina);
        	
						 
		}
		return true;
        
	}
	
	/**
	 * Only checks and never changes stock. On insert, a missing row is refused; in a ZABRANJEN
	 * unit, a quantity above the available one is refused.
	 */
	public static boolean updateStanjeInsertIzvestaj(FiskalniIzvestaj f,Artikalopstidokument af,double kolicina,double staraKolicina,boolean insert,EntityManager em) throws Exception{
		
			Stanje s=em.find(Stanje.class, new StanjePK(af.getSifra(), f.getRadnajedinica()));
			
			if(insert&&s==null){
				PzSwingUtility.showErrorMessage(null, "Artikal "+af.getSifra()+" do sada nije imao promet u izabranoj radnoj jedinici!");
				return false;
			}
						
			if(f.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")&&kolicina>s.getRaspolozivaKolicina()){					
					PzSwingUtility.showErrorMessage(null,"Nema dovoljno raspoložive količine artikla "+af.getSifra()+"!");					
					return false;				
			}

		return true;
        
	}

	public static boolean updateStanjeArhiviranje(Faktura f,EntityManager em) throws Exception{
		// Delivery notes are only checked here; their stock rows are not changed.
		if(f.getTip().equals("OTPREMNICA")){
			Map<String, Stanje> stanja = checkStanjeArhiviranje(f, em);
			if(stanja!=null){
				return true;
			}else{
				return false;
			}
		}else if(!f.getTip().equals("OTPREMNICA")&&!f.getTip().equals("PROFAKTURA")&&!f.getTip().equals("AVANSNI_RACUN")&&!f.getTip().equals("SLIKA_MALOPRODAJNOG_RACUNA")&&!f.getTip().equals("FAKTURA_TRANZITA")){			
			Map<String, Stanje> stanja = checkStanjeArhiviranje(f, em);
			if(stanja==null){
				return false;
			}
						
			for(Artikalfaktura af:f.getArtikalfakturas()){
				Stanje s=stanja.get(af.getId().getSfrProizvod());
				// Invoices and consignment transfers allocated their quantity on insert, so
				// archiving releases that allocation. Other types instead check availability,
				// except internal invoices and invoices from service.
				if(f.getTip().equals("FAKTURA")||f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE")){ 					
					s.setAlocKolicina(s.getAlocKolicina()-af.getKolicina());
				}else{
					if(af.getKolicina()>s.getRaspolozivaKolicina()&&!f.getTip().equals("FAKTURA_INTERNI_RACUN")&&!f.getTip().equals("FAKTURA_IZ_SERVISA")){
						PzSwingUtility.showErrorMessage(null, "Nema dovoljno raspoložive količine artikla "+af.getSifra()+"! Arhiviranje nije moguće!");
						return false;
					}
				}
				// Physical quantity drops and the cumulative exit grows by the item's quantity.
				// For example, kolicina 10 with 3 allocated, archiving 3, ends at 0 allocated, 7
				// on hand, and an exit total 3 higher.
				s.setKolicina(s.getKolicina()-af.getKolicina());
				s.setDatZadIzlaza(f.getDatum());
				s.setKumIzlaza(s.getKumIzlaza()+af.getKolicina());                
			}			
		}
		return true;
		
	}

	/**
	 * Returns a map from product code to stock row for all items, or null at the first item that
	 * has no row or would drive a ZABRANJEN unit below zero. Items whose PDV group starts with U
	 * are exempt from that quantity check. A message is shown before null is returned.
	 */
	public static Map<String, Stanje> checkStanjeArhiviranje(Faktura f,EntityManager em) {
		Map<String, Stanje> stanja=new HashMap<String, Stanje>();
		for(Artikalfaktura af:f.getArtikalfakturas()){
			StanjePK spk = new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica().getId().getOznOgranak(), f.getRadnajedinica().getId().getOznRj());
			Stanje s = em.find(Stanje.class,spk);
			if(s==null){
	        	PzSwingUtility.showErrorMessage(null, "Artikal "+af.getSifra()+" do sada nije imao promet u izabranoj radnoj jedinici!");
				return null;					
			};
			if(f.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")&&s.getKolicina()-af.getKolicina()<0&&!af.getTaksa("PDV").getOznTarGr().startsWith("U")){
				PzSwingUtility.showErrorMessage(null, "Nema dovoljno raspoložive količine artikla "+af.getSifra()+" !");
				return null;
			}
			stanja.put(s.getId().getSfrProizvod(), s);				
		}
		return stanja;
	}

	/**
	 * Lowers quantity and raises the exit total for each report item without any availability
	 * check; every item needs an existing stock row.
	 */
	public static boolean updateStanjeArhiviranjeIzvestaj(FiskalniIzvestaj f,EntityManager em) throws Exception{		
		for(Artikalopstidokument af:f.getArtikalopstidokuments()){
			StanjePK spk=null;
			spk = new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica().getId().getOznOgranak(), f.getRadnajedinica().getId().getOznRj());
			Stanje s = em.find(Stanje.class,spk);					
			s.setKolicina(s.getKolicina()-af.getKolicina());
			s.setDatZadIzlaza(f.getDatum());
			s.setKumIzlaza(s.getKumIzlaza()+af.getKolicina());
			PzEntityManager.update(s, em);
		}
		return true;
		
	}

	
	/**
	 * Only tells whether storno affects stock: false for types that carry no stock, true
	 * otherwise. Nothing is changed.
	 */
	public static boolean updateStanjeStorniranje(Faktura f){
		if(f.getTip().equals("PROFAKTURA")||f.getTip().equals("AVANSNI_RACUN")||f.getTip().equals("FAKTURA_TRANZITA")){
			return false;
		}else{
			return true;
		}
		
	}
	
	public static void updateStanjeBrisanje(Faktura f,EntityManager em) throws Exception{
		for(Artikalfaktura af:f.getArtikalfakturas()){
			updateStanjeBrisanje(f, af,em);
		}
	}
		
	public static void updateStanjeBrisanje(Faktura f,Artikalfaktura af,EntityManager em) throws Exception{
		// Uses the same exclusions as the allocating insert, plus internal invoices, which never
		// allocate. A missing unit row is skipped, but a consignment item needs its consignment
		// row.
		if(f.getZaOtpremnice()!=1&&!f.getTip().equals("PROFAKTURA")&&!f.getTip().equals("AVANSNI_RACUN")&&!f.getTip().equals("FAKTURA_TRANZITA")&&!f.getTip().equals("FAKTURA_INTERNI_RACUN")&&!f.getTip().equals("FAKTURA_IZ_SERVISA")&&!f.getTip().equals("SLIKA_MALOPRODAJNOG_RACUNA")&&!f.getTip().equals("PROPUSTENA_PRODAJA")){			
			Stanje s=(Stanje) PzEntityManager.find(Stanje.class,new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica()),em);
			if(s!=null)
				s.setAlocKolicina(s.getAlocKolicina()-af.getKolicina());
			if(af.getKolSaKons()>0){
				RadnajedinicaPK id=new RadnajedinicaPK(f.getRadnajedinica().getId().getOznOgranak(), af.getKonsignacija());
				Radnajedinica rj=em.find(Radnajedinica.class, id);
				Stanje sKons=em.find(Stanje.class, new StanjePK(af.getSifra(), rj));
				sKons.setAlocKolicina(sKons.getAlocKolicina()-af.getKolSaKons());
			}
		}
	}	

	/**
	 * Undoes archiving for FAKTURA only: allocated and physical quantities both go back up by the
	 * item quantity. The exit total and last-exit date are left as they were.
	 */
	public static void updateStanjeVracanjeUPripremu(Faktura f,EntityManager em)throws Exception {
		if(f.getTip().equals("FAKTURA")){
			for(Artikalfaktura af:f.getArtikalfakturas()){
				Stanje s=(Stanje) PzEntityManager.find(Stanje.class,new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica()),em);
				s.setAlocKolicina(s.getAlocKolicina()+af.getKolicina());
				s.setKolicina(s.getKolicina()+af.getKolicina());
			}
		}
		return;
	}

	/**
	 * A natural person is allowed for a unit of tip VS, for a FAKTURA in a unit of gTip E, and for
	 * any profaktura.
	 */
	public static boolean mozeFizickoLice(Radnajedinica rj, String tipF) {
		if(rj.getTip().equals("VS")||(rj.getgTip().equals("E")&&tipF.equals("FAKTURA"))){
			return true;			
		}else if(tipF.equals(TipDokumentConfig.get().PROFAKTURA)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * True as soon as any item has a nonzero discount percentage.
	 */
	public static boolean postojiArtikalSaRabatom(Faktura f){
		for(Artikalfaktura af:f.getArtikalfakturas()){
			if(af.getProcRabata()!=0)
				return true;
		}
		return false;
	}
	
	public static boolean stampajRacun(PzDokument dokument, Boolean predracun){
		return bill(dokument, predracun);
	}
	
	/**
	 * Builds the bill and sends it to the default cash register. Failures are reported through the
	 * exception handler and stdout and leave results null.
	 */
	public static boolean bill(PzDokument dokument, Boolean predracun){
		
		HashMap<String,String> results=null; 
		
		try {
			
			results = CashRegisterHandler.sendToDefaultCashRegister(createBill(dokument, predracun));
		} 

		catch (Exception e) {
			
			  showErrorMessage("Greska: "+e.getMessage());
			  
			  PzMysqlExceptionHandler.handle(e);
			  
			  System.out.println("Greska: " + e.getMessage());
		      		      				
		}
		
		// Device information is printed only when the register answers with CODE SUCCESS.
		if(results!=null){
			
			if(results.containsKey("CODE")&&results.get("CODE").equals("SUCCESS")){			
			  
			  showMessage(results);
			  
			  System.out.println("Rezultat operacije: " + results.get("MESSAGE"));
			  
			  System.out.println("Info uredjaja: " + results.get("INFOS"));
			  
			}			

		}
		
		// Returns true whenever the register returned any result map, whatever its CODE.
		return results!=null ? true : false;
				
	}
	
	/**
	 * Maps a document to a register bill: fixed operator and register codes, the document total as
	 * cash paid, and one article per document item.
	 */
	private static CashRegisterBill createBill(PzDokument dokument, Boolean predracun) {
		
		CashRegisterBill bill=new CashRegisterBill();
		
		bill.setOperaterCode("1");
		bill.setOperaterPassword("0000");		
		bill.setCashRegisterCode("00000");
		// The whole document amount is sent as paid in cash.
		bill.setPaidAmountCash(dokument.getIznos());
		bill.setPreBill(predracun);

		for (PzArtikalDokument af : dokument.getArtikalDocuments()) {	
    	
	    	Article article=new Article();
	    	
	    	article.setPLU(null);
	    	article.setSifra(af.getId().getSfrProizvod());
	    	article.setName(af.getNaziv());
			article.setUnit("");
			// new BigDecimal(double) keeps the double's full binary value rather than its decimal
			// text.
			article.setQuantity(new BigDecimal(af.getKolicina()));
			article.setPrice(new BigDecimal(af.getCena()));
			// Every line, articles and services alike, is sent with tax rate d.
			article.setTaxRate('d');
			bill.addArticle(article);
	    	
		  }
		
		// Service invoices add their service lines after the article lines.
		if(dokument instanceof Fakturaservisa){
			for(Uslugafaktura uf:((Fakturaservisa)dokument).getUslugafakturas()){
				Article article=new Article();
		    	article.setPLU(null);
		    	article.setSifra(uf.getUsluga().getSfrProizvod());
		    	article.setName(uf.getNaziv());
				article.setUnit("");
				article.setQuantity(new BigDecimal(uf.getKolicina()));
				article.setPrice(new BigDecimal(uf.getCena()));
				article.setTaxRate('d');
				bill.addArticle(article);
			}
			
		}
		
        return bill;        
		
	}	
	
	/**
	 * Sends a control code to the default register, with the same result handling as bill, but
	 * reports errors only to stdout and returns nothing.
	 */
	public static void control(String kontrola){
		HashMap<String,String> results=null;
		
		CashRegisterControl cntrl=new CashRegisterControl();
		cntrl.setControlCode(kontrola);
		try {
			results = CashRegisterHandler.sendToDefaultCashRegister(cntrl);
		} catch (Exception e) {			
			  showErrorMessage("Greska: "+e.getMessage());			  
			  System.out.println("Greska: " + e.getMessage());			
		}
		
		if(results!=null){
			if(results.containsKey("CODE")&&results.get("CODE").equals("SUCCESS")){			
			  showMessage(results);			  
			  System.out.println("Rezultat operacije: " + results.get("MESSAGE"));			  
			  System.out.println("Info uredjaja: " + results.get("INFOS"));			  
			}			
		}
	}
	
	/**
	 * Only prints the INFOS text to stdout, each ';'-separated part with its first character; no
	 * dialog is shown.
	 */
	public static void showMessage(HashMap<String,String> results){
		
		String infoUredjaja=results.get("INFOS");
	    System.out.println("info uredjaja je "+infoUredjaja);
	    String[] poruke=infoUredjaja.split(";");
	    for(int i=0;i<poruke.length;i++){
	    	System.out.println(poruke[i]);
	    	System.out.println(poruke[i].substring(0,1));
	    }
	    
		
	}
	
	public static void showErrorMessage(String message) {
		
	}        
		
	/**
	 * The transformer builds the invoice and its items from the list. The method then sets type,
	 * unit and dates, and allocates stock and copies prices item by item.
	 */
	public static PzDokument toFaktura(Lista l,HashMap<String,Object> parameters,EntityManager em) throws Exception{	
		
		Radnajedinica rj=(Radnajedinica)parameters.get(PARAMETER_RJ);
		
		DefaultDokumentTransformer ddt=new DefaultDokumentTransformer(Faktura.class,Artikalfaktura.class);		

		Faktura f=(Faktura) ddt.toDokument(l,parameters,em);
						
		f.setTip((String)parameters.get(PARAMETER_TIP));
		
		f.setRadnajedinica(rj);
		
		// Advance invoices built from a list are quantity-based.
		if(parameters.get(PARAMETER_TIP).equals("AVANSNI_RACUN"))
			f.setPodTip("AVANSNI_RACUN_KOLICINA");
		
		// Internal invoices take today's date for all three dates and get no customer.
		if(parameters.get(PARAMETER_TIP).equals("FAKTURA_INTERNI_RACUN")){
			f.setDatum(PzDateUtility.getCurrentDate());
			f.setDatValute(PzDateUtility.getCurrentDate());
			f.setDatPrometa(PzDateUtility.getCurrentDate());
		}else{
			f.setKomitent((Komitent)parameters.get(PARAMETER_KOMITENT));			
			f.setDatum((Date)parameters.get(PARAMETER_DATUM_IZRADE));		
			f.setDatValute((Date)parameters.get(PARAMETER_DATUM_VALUTE));
			f.setDatPrometa((Date)parameters.get(PARAMETER_DATUM_PROMETA));
			// A missing exchange rate becomes 0.
			f.setKurs(parameters.get(PARAMETER_KURS)==null?0:(Double)parameters.get(PARAMETER_KURS));
		}
		
		// Loaded once so each item's prices come from the unit's stock row rather than another
		// query per item.
		List<Object[]> stanja=getStanja(rj, l, em);
		
		for(Artikalfaktura af:f.getArtikalfakturas()){
			// The four-argument updateStanjeInsert throws when a row is missing or stock runs
			// short and otherwise returns true. Prices are therefore set only after the allocation
			// succeeded. The quantity comes from the list, or 0 when the code is not on it.
			if(updateStanjeInsert(f, af,findValue(l,af.getId().getSfrProizvod()),em)){
				// Indices follow getStanja's select order: 1 average purchase price, 2 selling
				// price, 3 last purchase price.
				af.setCena((Double)findValue(stanja,af.getId().getSfrProizvod(), 2));		
                af.setNabCena((Double)findValue(stanja,af.getId().getSfrProizvod(), 3));
								
				af.setProsNabCena((BigDecimal)findValue(stanja,af.getId().getSfrProizvod(), 1));
				af.setKolicina(findValue(l,af.getId().getSfrProizvod()));
			}
		}

		return f;
		
	}
	
	/**
	 * Rows are [product code, average purchase price, selling price, last purchase price] for the
	 * unit's stock rows whose product appears on the list.
	 */
	private static List<Object[]> getStanja(Radnajedinica rj,Lista l,EntityManager em){		
		Query q=em.createQuery("SELECT s.id.sfrProizvod, s.prosNabCena, s.prodCena, s.zadNabCena  FROM Stanje s WHERE s.radnajedinica=:rj AND s.id.sfrProizvod IN (SELECT al.sfrProizvod FROM Artikallista al WHERE al.id.idLista=:idLista)");
		q.setParameter("rj", rj);
		q.setParameter("idLista", l.getIdLista());	
		return q.getResultList();
	}
	
	/**
	 * Returns column i of the first row whose code matches, or null when none does.
	 */
	private static Object findValue(List<Object[]> stanja,String sfrProizvod,int i){
		Object res=null;

		for(Object[] stanje:stanja){
			if(stanje[0].equals(sfrProizvod)){
				res=stanje[i];
				break;
			}
		}
		return res;
	}
	
	/**
	 * Quantity of the first list item with this code, or 0 when the code is absent.
	 */
	private static double findValue(Lista l,String sfrProizvod){
		double res=0;
		for(Artikallista al:l.getArtikallistas()){
			if(al.getSfrProizvod().equals(sfrProizvod)){
				res=al.getKolicina();
				break;
			}
		}
		return res;
	}
	
	/**
	 * Variant for transformations: it throws instead of asking the user. Unlike the ten-argument
	 * version it does not exclude PROPUSTENA_PRODAJA.
	 */
	public static boolean updateStanjeInsert(Faktura f,Artikalfaktura af,double kolicina,EntityManager em) throws Exception{
		
		if(f.getZaOtpremnice()!=1&&!f.getTip().equals("PROFAKTURA")&&!f.getTip().equals("AVANSNI_RACUN")&&!f.getTip().equals("FAKTURA_TRANZITA")&&!f.getTip().equals("FAKTURA_IZ_SERVISA")&&!f.getTip().equals("SLIKA_MALOPRODAJNOG_RACUNA")){
					
			Stanje s=em.find(Stanje.class, new StanjePK(af.getSifra(), f.getRadnajedinica()));
			
			// A missing stock row means the article has no price in this unit, so the
			// transformation stops here.
			if(s==null){
				throw new TransformationException("Greška! Artikal "+af.getSifra()+ " nema formiranu cenu u izabranoj radnoj jedinici!");
			}
			
			if(f.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")&&kolicina>s.getRaspolozivaKolicina()){					
					throw new TransformationException("Greška! Nema dovoljno raspoložive količine artikla "+af.getSifra()+"!");								
			}
			
			// Internal invoices and consignment transfers are checked but not allocated.
			if(!f.getTip().equals("FAKTURA_INTERNI_RACUN")&&!f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE")){
				s.setAlocKolicina(s.getAlocKolicina()+kolicina);
				PzEntityManager.update(s, em);
			}
			
		}
		return true;
        
	}	
	
	/**
	 * Finds this type's document for the unit and customer created by the logged-in user.
	 * getSingleResult throws NonUniqueResultException when there are several.
	 */
	public static Faktura postojiFaktura(String tipF, Radnajedinica rj, Komitent k,EntityManager em) throws Exception{
		Faktura fak = null;
		try {
			fak = (Faktura)em.createQuery("select f from Faktura f where f.radnajedinica=:rj and f.komitent=:k and f.tip=:tipF and f.userKraj=:user")
				.setParameter("rj", rj)
				.setParameter("k", k)
				.setParameter("tipF", tipF)
				.setParameter("user", PzExtensionLoader.getLoggedUser())
				.getSingleResult();
		} catch (NoResultException e){
			// No such document is not an error; the caller creates one.
			return null;
		}
		return fak;
	}
	
	/**
	 * Runs the query on its own entity manager and closes it afterwards.
	 */
	public static Faktura postojiFaktura(String tipF, Radnajedinica rj, Komitent k) throws Exception{
		EntityManager em=PzEntityManager.getEm();
		try{
			return postojiFaktura(tipF, rj, k,em);
		}finally{
			em.close();
		}
	}
	
	/**
	 * Metoda dodaje kolicinu artikla iz stanjeartikal tabele u propustenu prodaju za datog komitenta.
	 * @param kolicina
	 * @param sfrProizvod
	 * @param sfrKomitent
	 * @param oznRj
	 * @param oznOgranak
	 * @param em
	 */
	public static boolean dodajUPropustenuProdaju(double kolicina,String sfrProizvod,String sfrKomitent,String oznRj,String oznOgranak,EntityManager em) throws Exception{
		boolean izmenaPostojecegArtikla=false;
		Stanjeartikal stanjeArt = em.find(Stanjeartikal.class, new StanjeartikalPK(sfrProizvod,oznOgranak,oznRj));
		Komitent kom = em.find(Komitent.class, sfrKomitent);
		Radnajedinica rj = stanjeArt.getRadnajedinica();
        Artikal art = em.find(Artikal.class, stanjeArt.getId().getSfrProizvod());
		// The unit comes from the stock row, so the document is found for the unit of that row.
		Faktura f = postojiFaktura("PROPUSTENA_PRODAJA", rj, kom,em);
		if(f == null){
			f = new Faktura();
			f.setTip("PROPUSTENA_PRODAJA");
			f.setDatum(PzDateUtility.getCurrentDate());
			f.setDatPrometa(PzDateUtility.getCurrentDate());
			f.setDatValute(PzDateUtility.getCurrentDate());			
			f.setKomitent(kom);
			f.setRadnajedinica(stanjeArt.getRadnajedinica());
			PzDokumentManager.getInstance().snimiDokument(f, true,null,em);
		}
			// An article already on the document gets the quantity added; otherwise a new item is
			// filled from the stock row.
			Artikalfaktura af = f.getArtikal(art.getSfrProizvod());
			
			if(af != null){
				af.setKolicina(kolicina+af.getKolicina());
				izmenaPostojecegArtikla = true;
			}else{
				af = new Artikalfaktura();
				af.init(stanjeArt, f);
				af.setKolicina(kolicina);
			}	
		
		// Prices, weight and supplier code are refreshed from the stock row every time, also for
		// an existing item.
		af.setCena(stanjeArt.getProdCena());
		af.setProsNabCena(stanjeArt.getProsNabCena());
		af.setProdCena(PzMathUtility.roundToBigDecimal(stanjeArt.getProdCena(), PzMathUtility.getBrojDecimala()));
		af.setTezina((stanjeArt.getTezina()) != 0.00d ? stanjeArt.getTezina() : 0.00d);
		af.setDobSifra((stanjeArt.getDobSifra()));
		af.setNabCena(stanjeArt.getZadNabCena());

		// For PROPUSTENA_PRODAJA the ten-argument updateStanjeInsert excludes the type, leaves
		// stock alone and returns true, so missed sales never allocate.
		if(!updateStanjeInsert(f, af, kolicina,0, "", true, false, false, em, false))
			return false;
		
		// An existing item is set back at its own index; a new one is persisted.
		if(izmenaPostojecegArtikla){
			f.getArtikalfakturas().set(f.getArtikalfakturas().indexOf(af), af);
		}else{
			em.persist(af);
			// The document must hold its new item, or the next missed sale of this article finds
			// none and stores a second row under the same key.
			f.getArtikalfakturas().add(af);
		}
		return true;
		
	}
	/**
	 * Runs the addition in its own transaction. Any exception rolls back, is reported and gives
	 * false.
	 */
	public static boolean dodajUPropustenuProdaju(double kolicina,String sfrProizvod,String sfrKomitent,String oznRj,String oznOgranak) throws Exception{
		EntityManager em=PzEntityManager.getEm();
		try{
		em.getTransaction().begin();
		boolean rez=PzProdajaUtil.dodajUPropustenuProdaju(kolicina, sfrProizvod, sfrKomitent, oznRj, oznOgranak, em);
		// A false result from the inner method is committed too; only an exception rolls back.
		em.getTransaction().commit();
		return rez;
		}catch(Exception e1){
			if(em.getTransaction().isActive()){
				em.getTransaction().rollback();
		     }
			PzMysqlExceptionHandler.handle(null,e1);
			return false;
		}finally{
			em.close();
		}
	}
	
	/**
	 * Metoda koja za datog komitenta i korisnika proverava kojoj grupi pripada komitent, da li je moderator il obican korisnik. 
	 * @param dialog
	 * @param korisnik
	 * @param k
	 * @return
	 */
	public static boolean grupeKomitenata(PzDialog dialog,Pzuser korisnik,Komitent k){
		boolean dalje=true;		
		// Moderators are only informed and may go on; plain users are stopped.
		if(pripadaGrupi(k, CRNA_GRUPA_TIP)){
			if(korisnik.isModerator()){
				PzSwingUtility.showInformationMessage(dialog, "Komitent ["+k.getSfrKomitent()+"] "+k.getNaziv()+" se nalazi u crnoj grupi.");
				dalje=true;
			}else if(korisnik.isKorisnik()){
				PzSwingUtility.showInformationMessage(dialog, "Ne možete otvoriti novu fakturu za izabranog komitenta, jer se isti nalazi na crnoj listi!");		
				dalje=false;
			}	
		}else if(pripadaGrupi(k, KRITICNA_GRUPA_TIP)){
			if(korisnik.isModerator()){
				PzSwingUtility.showInformationMessage(dialog, "Komitent ["+k.getSfrKomitent()+"] "+k.getNaziv()+" se nalazi u kritičnoj grupi.");
				dalje=true;
			}else if(korisnik.isKorisnik()){
				// For the critical group a plain user chooses; answer 0 continues, any other
				// answer stops.
				int rez=PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "<html>Izabrani komitent pripada kritičnoj grupi.<br>Za arhiviranje ove fakture će vam biti potrebno posebno odobrenje moderatora.<br>Da li želite da nastavite dalje</html>", "Informacija", null, true);
				if(rez==0){
					dalje=true;
				}else{
					dalje=false;
				}
			}
				
		}
				
		return dalje;		
	}
	
	/**
	 * Provera da li pripada grupi
	 * @param k
	 * @param tipGrupe
	 */
	private static boolean pripadaGrupi(Komitent k,String tipGrupe){
		boolean pripada=false;
		Komitentgrupa grupa=null;
		EntityManager em=PzEntityManager.getEm();
		try{
		Query q=em.createQuery("SELECT g FROM Komitentgrupa g Where g.tip=:tip");
		q.setParameter("tip", tipGrupe);
		try{
			grupa=(Komitentgrupa)q.getSingleResult();
		}catch(Exception e){
			grupa=null;
		}
		if(grupa==null){
			pripada=false;
		}else{
			if(grupa.getKomitent(k.getSfrKomitent())!=null)
				pripada=true;
			else
				pripada=false;
		}
		}finally{
			em.close();
		}
		return pripada;
	}
	/**
	 * Decides whether an invoice may be archived or sent to the warehouse. A confirmation with
	 * status 1 passes. Otherwise a non-critical customer passes unless black; a critical customer
	 * with status 2 is refused. Any other critical case starts a moderator request.
	 */
	public static boolean grupeKomitenataArhiva(PzDialog dialog,Faktura f){
		EntityManager em=PzEntityManager.getEm(); 
		boolean dalje=true;
		Pzuser moderator;
		Pzuser user=PzApplication.getApplication().getSession().getLoggedUser();		
		try {
			Dokumentpotvrda potvrda=em.find(Dokumentpotvrda.class, new DokumentpotvrdaPK(f.getIdDok(), "FAKTURISANJE"));
			// The confirmation is looked up under the invoice id and the FAKTURISANJE kind.
			if(potvrda!=null&&potvrda.getStatus()==1){
				dalje=true;
			}else{
				if(!pripadaGrupi(f.getKomitent(), KRITICNA_GRUPA_TIP)){
					if(pripadaGrupi(f.getKomitent(), CRNA_GRUPA_TIP)){
						if(dialog.getClass().equals(PzDialogIzradaFaktureZaProdajuRobe.class)){
							PzSwingUtility.showInformationMessage(dialog, "Ne možete poslati nalog magacinu jer se komitent nalazi u crnoj listi!");
						}else{
							PzSwingUtility.showInformationMessage(dialog, "Ne možete arhivirati fakturu jer se komitent nalazi u crnoj listi!");
						}
						dalje=false;
					}else{
						dalje=true;
					}
				}else{
					if(potvrda!=null&&potvrda.getStatus()==2){
						dalje=false;
						if(dialog.getClass().equals(PzDialogIzradaFaktureZaProdajuRobe.class)){
							PzSwingUtility.showInformationMessage(dialog, "Zabranjeno je slanje naloga magacinu!");
						}else{
							PzSwingUtility.showInformationMessage(dialog, "Arhiviranje fakture je zabranjeno!");
						}
					}else{
						// With no moderator chosen, nothing is saved and the action stops.
						moderator=IzborModeratora.getModerator(dialog);
						if(moderator==null){
							dalje=false;
						}else{										
							em.getTransaction().begin();
							Dokumentpotvrda dokPotvrda=new Dokumentpotvrda();										
							dokPotvrda.setId(new DokumentpotvrdaPK(f.getIdDok(), "FAKTURISANJE"));
							dokPotvrda.setPzusername(moderator.getPzusername());
							dokPotvrda.setStatus(0);
							em.persist(dokPotvrda);
							
							// Stores the pending confirmation and sets arhiviran to 2 in one
							// transaction. The archive searches filter on arhiviran=1, so the
							// invoice does not appear there while it waits.
							f.setArhiviran((short)2);
							em.merge(f);
							em.getTransaction().commit();
							
							PzSwingUtility.showInformationMessage(dialog, "Zahtev za izdavanjem fakture je prosleđen moderatoru.");
							// The moderator is told after the commit; this branch still returns
							// false, so the caller does not archive now.
							sendMessage(moderator, "Poslat vam je zahtev za izdavanjem robe kupcu ["+f.getKomitent().getSfrKomitent()+"] "+f.getKomitent().getNaziv()+" iz kritične liste od strane korisnika "+user.getFullName());
							
							dalje=false;
						}
					}
				}
			}			
			
		} catch (Exception e) {
			// Rolls back a transaction left open by a failure and refuses the action.
			if(em.getTransaction().isActive()){
				em.getTransaction().rollback();
		     }
			PzMysqlExceptionHandler.handle(e);
			dalje=false;
		}finally{
			em.close();
		}		
		
		return dalje;
	}

	/**
	 * Sends the text as an encoded chat notification to the user's queue. Nothing is sent when no
	 * messaging instance exists; JMS errors go to the handler.
	 */
	public static void sendMessage(Pzuser user,String poruka){
        
		try{
			
			String text=NotificationText.codeNotification(poruka);
			
			String queueName=MsgProtocol.getQueueNameFromUserName(user.getPzusername(), user.getIme(),user.getPrezime());
			
			// The queue name is built from the user's username and full name.
			if(MsgProtocol.getInstance() != null){
				MsgProtocol.getInstance().sendChatTextMessageToQueue(queueName,text);
				}
			
		}catch(JMSException e){
            
			PzMysqlExceptionHandler.handle(e);
			
		}
		
	}
	
	/**
	 * Sends an action message to the user's queue with a fixed header before the text; it is
	 * skipped when messaging is not running.
	 */
	public static void sendNotification(Pzuser user,String poruka){
		
		try{
			String queueName=MsgProtocol.getQueueNameFromUserName(user.getPzusername(), user.getIme(),user.getPrezime());
			
			if(MsgProtocol.getInstance() != null){
		          MsgProtocol.getInstance().sendActionMessageToDestination(MsgProtocol.getInstance().createDestinationFromQueueName(queueName), "ID:3;CORNER:DD;MESSAGE:"+poruka);
	           }
		}catch(JMSException e){
            
			PzMysqlExceptionHandler.handle(e);
			
		}
		
	}
	
	/**
	 * Rebuilds the item's parameter list from the panel. Each discount is stored under RBT plus
	 * its id, updating an existing row or persisting a new one.
	 */
	public static void convertPanelRabatiToAFParameters(PanelRabati panel,Artikalfaktura af,EntityManager em) throws Exception{
		// Starts from an empty list, so parameters of discounts no longer in the panel are left
		// out of it.
		af.setArtikalFakturaParameters(new Vector<Artikalfakturaparameter>());
		for(Rabat r:panel.getRabati()){
				// The key combines the item with the discount key, so each discount has one row
				// per item.
				Artikalfakturaparameter afParameter=em.find(Artikalfakturaparameter.class,new ArtikalfakturaparameterPK(af, RABAT_DISCRIMINATOR+r.getId()));				
				if(afParameter==null){
					afParameter=new Artikalfakturaparameter(af,RABAT_DISCRIMINATOR+r.getId(),panel.getValueForRabat(r).toString(),r.getNaziv());
					em.persist(afParameter);
				}else{
					afParameter.setValue(panel.getValueForRabat(r).toString());
					afParameter.setDescription(r.getNaziv());
				}
				af.getArtikalFakturaParameters().add(afParameter);
		}		
	}
	
	/**
	 * Copies stored discount values back into the panel; a discount with no stored row keeps the
	 * panel's value.
	 */
	public static void convertAFParametersToPanelRabati(Artikalfaktura af,PanelRabati panel) throws Exception{
		for(Rabat r:panel.getRabati()){
				Artikalfakturaparameter afParameter=(Artikalfakturaparameter)PzEntityManager.find(Artikalfakturaparameter.class,new ArtikalfakturaparameterPK(af, RABAT_DISCRIMINATOR+r.getId()));
				if(afParameter!=null)
					panel.setValueForRabat(r,afParameter.getValue());
		}
	}
	/**
	 * Advance invoices are numbered from their counter.
	 */
	public static PzDefaultDokumentCustomizer getAvansniRacunCustomizer(){
		return new PzDefaultDokumentCustomizer(){

			@Override
			public int getRBroj(PzDokument dokument, EntityManager em)
					throws Exception {
				// Raises the counter and returns the new value; for example, 41 becomes 42 and 42
				// is returned.
				Brojac brojac = PzBrojacRj.getBrojac(dokument,em);
				brojac.setrBroj(brojac.getrBroj()+1);
				return brojac.getrBroj();
			}
		};
	}
	
	/**
	 * True when the customer has an archived, non-storno invoice, service invoice or service-item
	 * invoice with more than 50 still open and a due date older than the tolerance days.
	 */
	public static boolean komitentVanTolerancije(Komitent k){
		boolean res = false;
		try {
			Komitentparameter kp = k.getKomitentparameter("TOLERANCIJA_PLACANJA");
			if(kp!=null&&!kp.getValue().equals("")){				 
				int tolerancija=Integer.parseInt(kp.getValue());
				// For example, a tolerance of 10 looks for due dates more than 10 days before
				// today.
				Date datum = PzDateUtility.add(PzDateUtility.getCurrentDate(), -tolerancija);
				// The open amount is iznos less stornoIznos less uplata.
				List list = PzEntityManager.getList("Select f.idDok From Faktura f where f.iznos-f.stornoIznos-f.uplata > 50 and f.datValute < '"+datum+"' and "+
						"f.arhiviran=1 and f.storno=0 and f.komitent.sfrKomitent="+k.getSfrKomitent()+" and "+
						"f.tip IN ('"+TipDokumentConfig.get().FAKTURA+"','"+TipDokumentConfig.get().FAKTURA_SERVISA+"','"+TipDokumentConfig.get().FAKTURA_USLUGA+"')");
				if(list.size()!=0){
					res = true;
				}
			}
			return res;
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
			return res;
		}
	}
	
	/*
	 * Provera novcanog limita komitenta
	 */
	public static boolean komitentPrekoLimita(boolean provera, Komitent kom, Faktura f, PzDialog parent, BigDecimal vrednostStavke){
		// A customer without a limit, or with a zero limit, is never over it.
		if(kom==null||kom.getNovcaniLimit()==null||kom.getNovcaniLimit().doubleValue()==0)
			return false;		
		BigDecimal limit = kom.getNovcaniLimit();				

		if(limit!=null && limit.doubleValue()>0){			
			BigDecimal iznos = BigDecimal.ZERO;
			for (Artikalfaktura af : f.getArtikalfakturas()) {
				iznos = iznos.add(af.getProdCena().multiply(new BigDecimal(af
						.getKolicina())));
			}
			
			// Existing debt comes from the customer's turnover, with this invoice's items and the
			// new item value added on top.
			BigDecimal dosadasnjiDug = KomitentPrometUtility.getBigDecimalValue(KomitentPrometUtility.getUkupanDug(kom, true));

			BigDecimal ukupanDug = dosadasnjiDug;
			// For example, a limit of 10000, debt of 7000, items of 2500 and a new item of 600
			// give 10100.
			ukupanDug = iznos.add(dosadasnjiDug).add(vrednostStavke);
				
			// Only a total strictly above the limit blocks; a total equal to the limit passes.
			if (ukupanDug.compareTo(limit) == 1){			
				JOptionPane.showMessageDialog(parent, "Dodavanjem ove stavke bio bi premašen definisani limit za komitenta!\nNastavak nije moguće!","Informacija", JOptionPane.INFORMATION_MESSAGE);
				return true;
			}
			return false;
			}else
				return false;
	}
	
	/**
	 * Changes the type in place, refreshes the document, and merges it into the caller's entity
	 * manager; any transaction belongs to the caller.
	 */
	public static void convertToOtherDokument(Faktura f, String toTip,EntityManager em) {
		f.setTip(toTip);
		f.updateDokument(true);
		em.merge(f);
	}
}
