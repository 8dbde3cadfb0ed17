/*
 * Turns a web order into a sales document. The order is loaded on a background worker into order
 * lines for a table, and stock reservations are made as it loads; the lines are later converted
 * into invoice items and saved. Reservations live in Stanje.alocKolicina: loading adds the ordered
 * quantities, consignment takeover adds to a consignment row, and vratiKolicine subtracts both
 * again. A line whose kolIndikator is 0 blocks saving until its shortfall is covered from a
 * consignment, and lines marked -1 are listed in an optional notice mail, opened in the desktop
 * mail client through a mailto URI.
 */
package rs.evvinor.prodaja.util;

import java.awt.Desktop;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.log.PzLogger;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Ogranak;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.db.entity.Stavkaporudzbine;
import rs.evvinor.db.entity.StavkaporudzbinePK;
import rs.evvinor.db.util.WebPorudzbina;
import rs.evvinor.db.util.WebPorudzbinaStavka;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PreuzimanjePorudzbine;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzGenericTableDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PreuzimanjePorudzbineUtil {
    
	/**
	 * Codes of order items with no stock row. The loading worker sets this only when some are
	 * missing, and its done() shows them and clears the field to null; null means there is nothing
	 * to report.
	 */
	private static String nepostojeci;
        
	
	/**
	 * Returns silently when the order or unit is null and refuses an order without items.
	 * Otherwise it shows a status dialog and loads on a SwingWorker, so the table is filled later
	 * in done() on the event thread, not when this method returns.
	 */
	@SuppressWarnings("unchecked")
	public static void ucitajPorudzbinu(final WebPorudzbina p,final Radnajedinica rj,final String tipF,final PzTable table,final PreuzimanjePorudzbine dlg)
	{
		if(p==null || rj==null)return;
		if(p.getStavke()==null || p.getStavke().size()==0)
		{
			PzSwingUtility.showErrorMessage(dlg,"Izabrana porudžbina nema stavke. Preuzimanje obustavljeno!");
			return;
		}
                
		PzWorkerDialog.showStatus("Učitavanje porudžbine je u toku. Molim, sačekajte ...",(PzDialog) SwingUtilities.getRoot(table));
		SwingWorker<Vector<Stavkaporudzbine>, Integer> worker = new SwingWorker<Vector<Stavkaporudzbine>, Integer>() {
			EntityManager em;
                        // Header built in the background and handed to the dialog in done(); its
                        // lines refer to it, but it is not persisted here.
                        private Faktura f;
			@Override
			protected Vector<Stavkaporudzbine> doInBackground() throws Exception {
				em = PzEntityManagerFactory.getInstance().createEm();
				StringBuffer nepostojeci = new StringBuffer();
                                Vector<Stavkaporudzbine> stavke = new Vector<Stavkaporudzbine>();
				PzWorkerDialog.getDialogInstance().setProgresSize(0,p.getStavke().size());
				// The transaction is held so the reservations made on the managed Stanje rows
				// below are written at commit.
				em.getTransaction().begin();
                                int i=1;
                                        f = new Faktura();
                                        for(WebPorudzbinaStavka wps : p.getStavke()){
						String sfrProizvod = wps.getSifra();
                                               Stanjeartikal a = em.find(Stanjeartikal.class, new StanjeartikalPK(sfrProizvod, rj));
                                               // An item code with no Stanjeartikal row for this
                                               // unit is only noted; it gets no line and no
                                               // reservation.
                                               if (a==null){
                                                   nepostojeci.append(sfrProizvod+"\n");
                                               }else{
                                                Stavkaporudzbine stavka = new Stavkaporudzbine();
						// i counts only accepted items, so line numbers run without gaps even when
						// codes are skipped; for three items with the second missing, the lines
						// get 1 and 2.
						stavka.setId(new StavkaporudzbinePK(0,i++));
						stavka.setCenaPorucena(wps.getCena());
						stavka.setKolPorucena(wps.getKolicina());
						stavka.setRabat(wps.getRabat());
                                                stavka.setFaktura(f);
                                                    Stanje stanje = em.find(Stanje.class, new StanjePK(sfrProizvod, rj));
                                                    // alociranje porucenih kolicina odmah po ucitavanju porudzbine
                                                    alociraj(stanje, wps.getKolicina().doubleValue());
                                                    stavka.setStanjeartikal(a);
                                                    stavke.add(stavka);
                                                }
						// Published once per order item, found or not, so with the size set above
						// the bar reaches its end; process() ignores the value itself.
						publish(new Integer[]{i});
					}

				
                                f.setKomitent(em.find(Komitent.class, p.getSfrKomitent()));
                                f.setDatPrometa(PzDateUtility.getCurrentDate());
                                f.setDatum(PzDateUtility.getCurrentDate());
                                f.setDatValute(PzDateUtility.getCurrentDate());
                                f.setRadnajedinica(rj);
                                f.setTip(tipF);
                                f.setStavkaporudzbines(stavke);
                                f.setArtikalfakturas(new Vector<Artikalfaktura>());
                                f.setFakturaparameters(new ArrayList<Fakturaparameter>());
                                // The order comment is kept as a NAPOMENA parameter of the
                                // document.
                                Fakturaparameter fp = new Fakturaparameter(f.getIdDok(), "NAPOMENA", p.getComment(), "Napomena iz porudzbine");
                                f.getFakturaparameters().add(fp);
				em.getTransaction().commit();
                                // The shown stock rows get the same reservation as Stanje above.
                                for (Stavkaporudzbine st : f.getStavkaporudzbines()) {
		            st.getStanjeartikal().setAlocKolicina(st.getStanjeartikal().getAlocKolicina()+st.getKolPorucena().doubleValue());
		        }
				// Copied into the static field only when codes were missing, leaving it null
				// otherwise so done() shows no dialog.
				if(nepostojeci.length()>0)PreuzimanjePorudzbineUtil.nepostojeci=nepostojeci.toString();
				return stavke;
			}
			@SuppressWarnings("null")
                        @Override
			protected void done() {
				try{
					// get() rethrows any exception from doInBackground, which lands in the catch:
					// the dialog is closed and the error reported.
					table.setData(get(),Stavkaporudzbine.class);
					dlg.setRenderers();
                                        dlg.setFaktura(f);
					if(nepostojeci!=null)
					{
						JXErrorPane.showDialog(table,new ErrorInfo("Nepostojeći artikli","Fajl sadrži nepostojeće šifre. Takvi artikli neće biti uključeni u porudžbinu.", nepostojeci, null, null, null, null));
						 nepostojeci=null;
					}
				}catch(Exception e){
                                    dlg.dispose();
					PzMysqlExceptionHandler.handle(table,e);
				}finally{
					// Runs on success and failure, so the worker's EntityManager is closed and the
					// status dialog hidden either way.
					em.close();
					PzWorkerDialog.hideStatus();
				}
			}
			@Override
			protected void process(List<Integer> publishedChunks) {
				for(int i=0;i<publishedChunks.size();i++)
				{
					PzWorkerDialog.getDialogInstance().incProgress(1);
				}
			}	
		};
		worker.execute();
	}
	
	/**
	 * Builds one invoice item per order line, numbered 1..n by position. It copies the ordered
	 * price, quantity, discount and consignment data, and takes cost prices, weight and supplier
	 * code from the stock row. Returns null, not an empty vector, for a null or empty list, and
	 * throws if a line's product has no Artikal row.
	 */
	public static Vector<Artikalfaktura> transformToArtikalFakturas(List<Stavkaporudzbine> stavke,EntityManager em) throws Exception{
		Vector<Artikalfaktura> rez = null;
		if(stavke!=null && stavke.size()>0)
		{
			rez = new Vector<Artikalfaktura>();
			for(Stavkaporudzbine st : stavke)
			{
				Artikalfaktura af = new Artikalfaktura();
				Artikal artikal = em.find(Artikal.class,st.getStanjeartikal().getId().getSfrProizvod());
				if(artikal==null)
				{
					throw new Exception("Artikal "+st.getStanjeartikal().getId().getSfrProizvod()+" ne postoji");
				}

				af.init(artikal, st.getFaktura());
				af.getId().setrBroj(rez.size()+1);
				af.setCena(st.getCenaPorucena().doubleValue());
				af.setKolicina(st.getKolPorucena().doubleValue());
				af.setProcRabata(st.getRabat().doubleValue());
				
				af.setKonsignacija(st.getKons());
				af.setKolSaKons(st.getKolKons().doubleValue());
				
				af.setDobSifra(artikal.getDobSifra());
				af.setProsNabCena(st.getStanjeartikal().getProsNabCena());
				// The selling price is derived from the ordered price through BDConverter.
				af.setProdCena(BDConverter.getProdCena(af.getCena()));
				af.setTezina((st.getStanjeartikal().getTezina()!=0)?st.getStanjeartikal().getTezina():0);
                                af.setDobSifra(st.getStanjeartikal().getDobSifra());
                                af.setNabCena(st.getStanjeartikal().getZadNabCena());
				rez.add(af);
			}
		}
		return rez;
	}
	
	/**
	 * Collects lines whose kolIndikator is -1 into a notice for the customer and returns it as a
	 * mailto body. Returns null when there are none, or when the company data cannot be read, in
	 * which case the exception is logged. #n marks line breaks until the final encoding.
	 */
	private static String dealocirajStavkeBezKolicine(List<Stavkaporudzbine> stavke,EntityManager em)
	{
		StringBuffer result = new StringBuffer();
		for(Stavkaporudzbine stavka : stavke)
		{
			if(stavka.getKolIndikator()==-1)
			{
				result.append("-    ["+stavka.getStanjeartikal().getId().getSfrProizvod()+"] "+stavka.getStanjeartikal().getNaziv()+"#n");
			}
		}
		if(result.length()>0)
		{
			String poruka="Žao nam je, ali trenutno nismo u mogućnosti da vam pošaljemo artikle: #n#n"+result.toString()+"#n iz sledećih razloga:#n#n#n#n#n";
			Firma firma=null;
			try{
				firma = PzFirma.getFirma();
				String komercijalista = PzExtensionLoader.getLoggedUser().getIme()+" "+PzExtensionLoader.getLoggedUser().getPrezime()+"#n"+firma.getNaziv()+"#n"+firma.getAdresa()+"#n"+
				firma.getPostBroj()+" "+firma.getGrad()+"#n"+firma.getTelefoni();
				poruka = poruka+komercijalista;
				// The pattern's characters are removed first, so the %20 and %0D%0A escapes added
				// afterwards are not stripped; for example A & B becomes A%20%20B.
				poruka = poruka.replaceAll("\"|\\^|\\%|\\$|\\&|'|\\*|\\(|\\)|\\||`","").replace(" ","%20").replace("#n","%0D%0A");
				return poruka;
			}catch(Exception e)
			{
				PzLogger.getInstance().logException(e);
			}
			
		}
		return null;
	}
	
	/**
	 * True once the document is saved; false when saving was refused or failed.
	 */
	public static boolean transformToArtikalFakturas(List<Stavkaporudzbine> stavke,Faktura f,PreuzimanjePorudzbine dlg) throws Exception{
                // Any line still waiting for consignment quantity stops the save before a
                // transaction is opened.
                if(postojiSpornaStavka(stavke))
		{
			PzSwingUtility.showErrorMessage(dlg, "Postoji stavka čija količina nije preuzeta sa konsignacije. Preuzmite količinu ili uklonite artikal iz liste!");
			return false;
		}
            EntityManager em = PzEntityManagerFactory.getInstance().createEm();
            try {
                // Item conversion, stock release, saving and the log entry share one transaction,
                // so a failure in any of them is rolled back by the outer catch. An empty list
                // makes the converted items null, so addAll throws and the call returns false.
                em.getTransaction().begin();
	Vector<Artikalfaktura> rez  = transformToArtikalFakturas(stavke, em);
                // The ordered quantities were reserved when the order was loaded. Only FAKTURA and
                // OTPREMNICA keep that reservation; for other types it is given back.
                if(!Arrays.asList(new String[]{"FAKTURA","OTPREMNICA"}).contains(f.getTip()))
                {
                    for(Stavkaporudzbine st : stavke)
                    {
                            vratiKolicine(st, em);
                    }
                }
                // Built before the commit but used only after it, and only if the confirmation
                // parameter allows.
                String poruka = dealocirajStavkeBezKolicine(stavke, em);

                f.getArtikalfakturas().addAll(rez);
                // The order lines are dropped from the document so only the converted items are
                // saved with it.
                f.setStavkaporudzbines(new Vector<Stavkaporudzbine>());
                PzDokumentManager.getInstance().snimiDokument(f,true, null, em);
                // A log entry with code 15 records that the order was taken over.
                em.persist(f.createLog(15, "Preuzeta porudzbina", f.getUserPoc(), em));

                em.getTransaction().commit();
                try{
                // PORUDZBINA_POTVRDA defaults to true, so without that parameter the mail client
                // opens whenever there is a notice.
                if(PzParameter.getBoolean("PORUDZBINA_POTVRDA", true) && poruka!=null)
		    Desktop.getDesktop().mail(new URI("mailto:"+f.getKomitent().getEmail()+"?subject=Vaša%20porudžbina&body="+poruka,null,null));
                }catch(URISyntaxException e){
                    // After a bad address, the document's items are cleared and its order lines
                    // restored in a new transaction, yet the method still returns true.
                    PzSwingUtility.showErrorMessage(dlg, "Greška prilikom formiranja e-mail poruke. E-mail adresa kupca najverovatnije nije dobro formirana: "+f.getKomitent().getEmail()+"\n"+". Ispravite adrese kroz šifarnik komitenata pa pokušajte ponovo.");
                    em.getTransaction().begin();
                    f.getArtikalfakturas().clear();
                    f.setStavkaporudzbines(stavke);
                    em.getTransaction().commit();
                }catch(IOException | UnsupportedOperationException e){
                    // A failing or unsupported mail client is only reported; the saved document
                    // stays.
                    PzMysqlExceptionHandler.handle(dlg, e);
                }
	dlg.dispose();            	
	return true;
            }catch(Exception e){
            	// The transaction may already be committed when a later step throws, so rollback
            	// is attempted only while it is active.
            	if (em.getTransaction().isActive()) em.getTransaction().rollback();
            	PzMysqlExceptionHandler.handle(dlg, e);
            	return false;
            }finally{
                em.close();
            }
		
	}
	
	/**
	 * Šalje porudžbinu u obliku e-poruke
	 * @param stavke
	 * @param komentar
	 * @param idPorudzbine
	 * @param email
	 */
	public static void posaljiMejl(List<Stavkaporudzbine> stavke,String komentar,String idPorudzbine,String email)
	{
		// Builds a plain-text confirmation: a greeting with the order id, one line per item as
		// quantity X [code] name, then the comment.
		StringBuffer result = new StringBuffer();
		result.append("Poštovani, potvrđujemo prijem Vaše porudžbine "+idPorudzbine+"\n\n");
		result.append("SADRŽAJ PORUDŽBINE: \n\n");
		for(Stavkaporudzbine stavka : stavke)
		{
			// At least one decimal place is shown and existing decimals are kept, so 2 prints
			// as 2.0 and 2.25 stays 2.25.
			String red = stavka.getKolPorucena().setScale(Math.max(1, stavka.getKolPorucena().scale()))+" X "+"["+stavka.getStanjeartikal().getId().getSfrProizvod()+"] "+stavka.getStanjeartikal().getNaziv()+"\n";
			result.append(red);
		}
		result.append("\n\n");
		result.append(komentar);
		String poruka = result.toString();
		// Listed characters are stripped, then colons, spaces and both kinds of line break are
		// percent-encoded; CRLF is replaced before lone LF, so a CRLF pair becomes one %0D%0A, not
		// two.
		poruka = poruka.replaceAll("\"|\\^|\\%|\\$|\\&|'|\\*|\\(|\\)|\\||`","").replace(":","%3a").replace(" ","%20").replace("\r\n", "%0D%0A").replace("\n","%0D%0A");
		try {
			// Opens the default mail client with the subject and body; URI and I/O errors are
			// reported, not thrown.
			Desktop.getDesktop().mail(new URI("mailto:"+email+"?subject=Vaša%20porudžbina%20broj%20"+idPorudzbine+"&body="+poruka,null,null));
		} catch (URISyntaxException e) {
			PzMysqlExceptionHandler.handle(e);
		} catch (IOException e) {
			PzMysqlExceptionHandler.handle(e);
		}
	}
	
	/**
	 * True as soon as one line has kolIndikator 0; false for an empty list.
	 */
	private static boolean postojiSpornaStavka(List<Stavkaporudzbine> stavke){
		boolean found=false;
		for(Stavkaporudzbine stavka : stavke)
		{
			if(stavka.getKolIndikator()==0)
			{
				found=true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Reservation is a plain add to alocKolicina: for 5 reserved and kol 3 the result is 8.
	 * Nothing is saved here, so the caller's transaction decides when it is written.
	 */
	public static void alociraj(Stanje s, double kol) {
		s.setAlocKolicina(s.getAlocKolicina()+kol);
	}
	
	/**
	 * Reverse of alociraj: 8 reserved minus 3 leaves 5.
	 */
	public static void deAlociraj(Stanje s, double kol) {
		s.setAlocKolicina(s.getAlocKolicina()-kol);
	}

	
	public static Stanje getKolKons(EntityManager em, PzDialog parent,List<Stanje> data)
	{
		
	    // Each row shows the unit as [code] name and its available quantity, under the two column
	    // titles below.
	    PzEntityFilter filter = new PzEntityFilter() {

			public Object[] getValues(PzEntity entity) {
				Stanje a = (Stanje)entity;
				return new Object[] {"["+a.getId().getOznRj()+"] "+a.getRadnajedinica().getNaziv(),a.getRaspolozivaKolicina()};
			}

			public String[] getColumnNames() {
				return new String[] {"Radna jedinica","<html>Rapoloživa<br>količina</html>"};
			}
		};
		// The selected row is returned as a Stanje, so data must hold Stanje entities.
		return (Stanje)PzGenericTableDialog.showDialog(parent,Stanjeartikal.class ,data,"Preuzimanje količine","Izaberite konsignaciju sa koje se preuzima količina", filter);
	}
	
	@SuppressWarnings("unchecked")
	public static List<Stanje> getKonsignacije(EntityManager em, double kolicina, String sfrProizvod, Ogranak ogranak) {
		// Matches stock rows of the product in units of the given branch whose gTip is T and whose
		// free quantity kolicina - alocKolicina is at least kol. With kol 4, a row of 10 with 7
		// reserved is excluded.
		Query q = em
				.createQuery("SELECT s FROM Stanje s where s.radnajedinica.ogranak=:ogranak and "
						+ "s.id.sfrProizvod=:sfrP and s.radnajedinica.gTip=:tip and s.kolicina - s.alocKolicina>=:kol");
		q.setParameter("sfrP", sfrProizvod);
		q.setParameter("ogranak", ogranak);
		q.setParameter("tip", "T");
		q.setParameter("kol", kolicina);
		List<Stanje> data = q.getResultList();
		return data;
	}
	
	public static void preuzmiIzKonsignacije(Stavkaporudzbine st,EntityManager em,PzDialog parent,PzTable table){
            // Only lines with kolIndikator 0 are handled; others return unchanged.
            if(!(st.getKolIndikator()==0)) return;
            
            Stanje stanje = em.find(Stanje.class, new StanjePK(st.getStanjeartikal().getId().getSfrProizvod(), st.getStanjeartikal().getRadnajedinica()));
		
            if(stanje==null)
            {
                PzSwingUtility.showErrorMessage(parent, "Artikal do sada nije imao promet u posmatranoj radnoj jedinici. Rad sa ovim artiklom vam je zato onemogućen.");
                return;
            }
		
            // The ordered quantity is added back to the available figure, floored at zero, and
            // what the line still lacks is taken from a consignment. Example: ordered 10 with
            // available -4 gives 6 and a shortfall of 4; available -12 gives 0 and a shortfall of
            // 10.
            double raspolozivaKolicina = (stanje.getRaspolozivaKolicina()+st.getKolPorucena().doubleValue()) > 0 ?
                    (stanje.getRaspolozivaKolicina()+st.getKolPorucena().doubleValue()) : 0;
            double kolZaPreuzimanje = st.getKolPorucena().doubleValue()-raspolozivaKolicina;

            List<Stanje> konsignacije =  getKonsignacije(em,kolZaPreuzimanje,st.getStanjeartikal().getId().getSfrProizvod(),st.getStanjeartikal().getRadnajedinica().getOgranak());
            if(konsignacije.size()==0)
            {
                String msg = "Ni u jednoj pojedinačnoj konsignacije nema dovoljno količine za pokrivanje porudžbine. ";
                // A second query with quantity 0 lists each consignment's free stock in the
                // message, so the user sees why no single one suffices.
                List<Stanje> konsignacijeSve = getKonsignacije(em,0,st.getStanjeartikal().getId().getSfrProizvod(),st.getStanjeartikal().getRadnajedinica().getOgranak());
                if(konsignacijeSve.size()>0){
                    msg+="\nRaspolozive kolicine po konsignacijama: ";
                    for(int i=0;i<konsignacijeSve.size();i++){
                        msg+="\n  ---  ( Konsignacija: ["+konsignacijeSve.get(i).getId().getOznRj()+"]"+" - količina: "+konsignacijeSve.get(i).getRaspolozivaKolicina()+" )";
                    }
                }

                PzSwingUtility.showErrorMessage(parent,msg);
            }
            else
            {
		// One match is reserved directly; several open a choice dialog and the picked row is
		// reserved.
		Stanje sKons;
		//jedna konsignacija
		if(konsignacije.size()==1)
		{
			sKons = konsignacije.get(0);
			alociraj(sKons,kolZaPreuzimanje);
		}
		else //dijalog sa izborom konsignacija
		{
                        sKons = getKolKons(em, parent,konsignacije);
                        alociraj(sKons,kolZaPreuzimanje);
		}
		// Double.toString keeps the short decimal form, so 4.1 becomes 4.1 rather than the binary
		// expansion new BigDecimal(double) would give.
		st.setKolKons(new BigDecimal(Double.toString(kolZaPreuzimanje)));
		st.setKons(sKons.getId().getOznRj());
		// The selected row is saved before the table update and restored after it.
		int row = table.getSelectedRow();
		table.updateSelectedEntity(st,em);
		st.getStanjeartikal().setKonsKolicina(st.getStanjeartikal().getKonsKolicina()-kolZaPreuzimanje);
		table.setRowSelectionInterval(row, row);
            }
	}
	
	/**
	 * Gives back what loading and consignment takeover reserved: the ordered quantity on the
	 * unit's own row and, when kolKons is above 0, that amount on the consignment row keyed by the
	 * product, the fixed value 1 and the line's kons code. Returns without change if the unit has
	 * no stock row.
	 */
	public static void vratiKolicine(Stavkaporudzbine stavka,EntityManager em)
	{
		Stanje s = em.find(Stanje.class, new StanjePK(stavka.getStanjeartikal().getId().getSfrProizvod(),stavka.getStanjeartikal().getRadnajedinica()));
		if(s==null) return;
		s.setAlocKolicina(s.getAlocKolicina()-stavka.getKolPorucena().doubleValue());
		if(stavka.getKolKons().doubleValue() > 0)
		{
			Stanje s1 = em.find(Stanje.class, new StanjePK(stavka.getStanjeartikal().getId().getSfrProizvod(),"1",stavka.getKons()));
			s1.setAlocKolicina(s1.getAlocKolicina()-stavka.getKolKons().doubleValue());
		}
	}
	
	/**
	 * Releases reservations only for FAKTURA documents that still hold order lines; other types
	 * and empty lists do nothing.
	 */
	public static void vratiKolicine(Faktura f,EntityManager em){
            if(f.getTip().equals("FAKTURA") && f.getStavkaporudzbines()!=null && f.getStavkaporudzbines().size()>0){
                for(Stavkaporudzbine st : f.getStavkaporudzbines())
		{
			vratiKolicine(st, em);
		}
            }
	}
}
