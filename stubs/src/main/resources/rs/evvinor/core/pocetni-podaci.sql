-- Stand-in host's seed data, run once on an empty database by rs.evvinor.core.PocetniPodaci.
INSERT INTO firma (oznFirma, naziv, adresa, postBroj, grad, telefoni, matBroj, pib, pdvObveznik) VALUES (1, 'Evvinor d.o.o.', 'Bulevar oslobođenja 1', '21000', 'Novi Sad', '021/123-456', '12345678', '123456789', 1);
INSERT INTO tekuciracun (brRacuna, banka, oznFirma) VALUES ('160-0000000012345-67', 'Banka Intesa', 1);
INSERT INTO ogranak (oznOgranak, naziv) VALUES ('1', 'Centrala');
-- one unit of every kind that the module's pickers ask for
INSERT INTO radnajedinica (oznOgranak, oznRj, naziv, punNaziv, skracenNaziv, gTip, tip, nacinVodjenja, minusKolicine) VALUES
('1', '1', 'Veleprodaja', 'Veleprodajni magacin', 'VP', 'V', 'V', 'NABAVNA', 'ZABRANJEN'),
('1', '2', 'Maloprodaja', 'Maloprodajni objekat', 'MP', 'E', 'E', 'PRODAJNA', 'ZABRANJEN'),
('1', '3', 'Maloprodaja EL', 'Maloprodaja sa fiskalnom kasom', 'EL', 'E', 'EL', 'PRODAJNA', 'ZABRANJEN'),
('1', '4', 'Tranzit', 'Tranzitni magacin', 'TR', 'T', 'T', 'NABAVNA', 'ZABRANJEN'),
('1', '5', 'Konsignacija', 'Konsignacioni magacin', 'KO', 'K', 'K', 'NABAVNA', 'KONSIGNACIJA'),
('1', '6', 'Proizvodnja', 'Magacin gotovih proizvoda', 'G', 'G', 'G', 'NABAVNA', 'ZABRANJEN'),
('1', '7', 'Maloprodaja ET', 'Maloprodaja tranzit', 'ET', 'E', 'ET', 'PRODAJNA', 'ZABRANJEN'),
('1', '8', 'Maloprodaja EV', 'Maloprodaja veleprodajnih cena', 'EV', 'E', 'EV', 'PRODAJNA', 'ZABRANJEN'),
('1', '9', 'Servis', 'Servisna radionica', 'VS', 'V', 'VS', 'NABAVNA', 'ZABRANJEN');
INSERT INTO pzuser (pzusername, ime, prezime, privilegije, status) VALUES
('admin', 'Ana', 'Admin', 'as', 1),
('pera', 'Pera', 'Perić', 's', 1),
('mika', 'Mika', 'Mikić', '', 1);
INSERT INTO komitent (sfrKomitent, naziv, punNaziv, tip, domaciKomitent, domacaValuta, novcaniLimit, adresa, grad, matBroj, pib, email) VALUES
('1001', 'Kupac d.o.o.', 'Kupac d.o.o. Beograd', 1, 1, 1, 1000000.00, 'Knez Mihailova 10', 'Beograd', '87654321', '987654321', 'kupac@example.com'),
('1002', 'Petar Petrović', 'Petar Petrović', 2, 1, 1, 0.00, 'Zmaj Jovina 5', 'Novi Sad', '', '', ''),
('1003', 'Foreign GmbH', 'Foreign GmbH Wien', 1, 0, 0, 0.00, 'Ring 1', 'Wien', '11223344', '556677889', '');
INSERT INTO komitentparameter (sfrKomitent, idParameter, value) VALUES ('1003', 'FAKVAL', 'EUR');
INSERT INTO vrstatg (oznVrstaTG, opis) VALUES ('PDV', 'Porez na dodatu vrednost'), ('AKC', 'Akciza');
INSERT INTO tarifnagrupa (oznTarGr, naziv, stopa, oznVrstaTG) VALUES
('PDV20', 'Opšta stopa PDV', 20, 'PDV'),
('PDV10', 'Posebna stopa PDV', 10, 'PDV'),
('AKC1', 'Akciza', 5, 'AKC');
INSERT INTO artikal (sfrProizvod, naziv, jedMere, dobSifra, standPak, tezina, cenaPlanska, cenaPoeni) VALUES
('A001', 'Monitor 24"', 'kom', 'M24', 1, 4.5, 15000, 0),
('A002', 'Tastatura', 'kom', 'T1', 1, 0.8, 2000, 0),
('A003', 'Ulje motorno 1l', 'kom', 'U1', 12, 1, 900, 0),
('A004', 'Automobil Kompakt', 'kom', 'AUTO1', 1, 1200, 1500000, 0);
INSERT INTO artikal_tarifnagrupa (sfrProizvod, oznTarGr) VALUES ('A001', 'PDV20'), ('A002', 'PDV20'), ('A003', 'PDV20'), ('A003', 'AKC1'), ('A004', 'PDV20');
INSERT INTO stanje (sfrProizvod, oznOgranak, oznRj, kolicina, alocKolicina, kumUlaza, kumIzlaza, kumProdaje, prodCena, prosNabCena, zadNabCena)
SELECT a.sfrProizvod, r.oznOgranak, r.oznRj, IF(a.sfrProizvod = 'A004', 3, 100), 0, IF(a.sfrProizvod = 'A004', 3, 100), 0, 0, a.cenaPlanska, a.cenaPlanska * 0.8, a.cenaPlanska * 0.8
FROM artikal a, radnajedinica r;
INSERT INTO usluga (sfrProizvod, naziv, cena) VALUES ('U001', 'Prevoz robe', 3000), ('U002', 'Servis računara', 2500);
INSERT INTO usluga_tarifnagrupa (sfrProizvod, oznTarGr) VALUES ('U001', 'PDV20'), ('U002', 'PDV20');
INSERT INTO valuta (oznValuta, naziv) VALUES ('EUR', 'Evro');
INSERT INTO kurs (oznVal, datum, srednji, jedinica) VALUES ('EUR', CURDATE(), 117.200000, 1), ('EUR', CURDATE() - INTERVAL 1 DAY, 117.150000, 1);
INSERT INTO id_gen (idName, idVal) VALUES ('DOKUMENT_ID', 0), ('KOMERC_POLITIKA_ID', 0), ('NALOG_MAGACINU_ID', 0), ('FISKALNI_RACUN_ID', 0);
INSERT INTO parameter (name, value) VALUES ('DEF_VALUTA', 'EUR');
