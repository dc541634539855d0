/*
 * Static hub shared across the app: startup stores the application context and opens the database
 * manager and wrapper, and many other methods then delegate to that wrapper or use the context, so
 * startup has to run before them. On top of those lookups it works out local download state for
 * publications by checking whether each page image and each linked document file exist on disk. It
 * also builds first-page lists and reads or lazily creates the single configuration row. Small
 * helpers cover parsing, hashing, connectivity, screen size and an alert dialog, and two static
 * maps cache field names and reflected fields per class.
 */
package com.ixrorex.ixrorex.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.db.OSDBManagerV4;
import com.ixrorex.ixrorex.db.OSDBWrapper;
import com.ixrorex.ixrorex.model.Banner;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.model.Gruppi;
import com.ixrorex.ixrorex.model.Keywords;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.model.Sottogruppi;
import com.ixrorex.ixrorex.model.paginae.Categorie;
import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.model.paginae.Pagine2Documenti;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;
import com.ixrorex.ixrorex.paginae.Util_immagini;
import com.ixrorex.ixrorex.view.BeginActivity;
import com.ixrorex.ixrorex.view.IxroRexButton;
import com.ixrorex.ixrorex.view.IxroRexTextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Controller
{
	
	/**
	 * Grid sizes for each form factor and orientation: a line count and an element count per row,
	 * for smartphone and tablet in portrait and landscape; isTablet is the shown test that
	 * separates smartphone from tablet.
	 */
	public static final int line_for_row_landscape_smartphone=1;
	public static final int element_for_row_landscape_smartphone=3;
	public static final int line_for_row_portrait_smartphone=2;
	public static final int element_for_row_portrait_smartphone=2;
	public static final int line_for_row_portrait_tablet=3;
	public static final int element_for_row_portrait_tablet=3;
	public static final int line_for_row_landscape_tablet=2;
	public static final	int element_for_row_landscape_tablet=4;
	
	/**
	 * Request code for the storage-write permission request.
	 */
	public static final int MY_PERMISSION_WRITE_STORAGE=1;
	
	/**
	 * Distinct integer codes for the four kinds of content: PDF, video, image and link.
	 */
	public static final int EXTENSION_PDF=1;
	public static final int EXTENSION_VIDEO=2;
	public static final int EXTENSION_IMMAGINE=3;
	public static final int EXTENSION_LINK=4;
	
	/**
	 * Key names used when passing each kind of value: category, document, image, link, PDF,
	 * publication and video.
	 */
	public static final String PASSING_CATEGORIA_CID="categoria";
	public static final String PASSING_DOCUMENTO="documento";
	public static final String PASSING_IMMAGINE="immagine";
	public static final String PASSING_LINK="link";
	public static final String PASSING_PDF="pdf";
	public static final String PASSING_PUBBLICAZIONE_CID="cidPubblicazione";
	public static final String PASSING_VIDEO="video";
	
	/**
	 * Folder names handed to Context.getDir by getFolderPagine and getFolderDocumenti.
	 */
	public static final String NOME_CARTELLA_PAGINE="pagine", NOME_CARTELLA_DOCUMENTI="documenti";
	
	/**
	 * Set by startup and null until then; the folder getters and every wrapper call depend on
	 * these fields.
	 */
	public static Context context;
	public static OSDBManagerV4 manager;
	public static OSDBWrapper wrapper;
	
	//HASHMAP PER I NOMI DEI CAMPI DI OGNI ELEMENTO
	public static HashMap<Class<?>, ArrayList<String[]>> element_strings = new HashMap<Class<?>, ArrayList<String[]>>();
	
	// HASHMAP PER I CAMPI DI OGNI ELEMENTO
	public static HashMap<Class<?>, HashMap<String, Field>> element_fields = new HashMap<Class<?>, HashMap<String, Field>>();
	
	// download lists
	public final static List<Long> inDownload = new ArrayList<Long>();

	
	//RESTITUISCE I NOMI DEI CAMPI DELLA CLASSE
	public static ArrayList<String[]> getFieldsStrings(Class<?> class1)
	{
		// Returns null when no list was registered for the class, because HashMap.get gives null
		// for a missing key rather than throwing.
		ArrayList<String[]> temp=null;
		try
		{
			temp=element_strings.get(class1);
		}
		catch (Exception e)
		{
		}
		return temp;
	}
	
	//INIZIALIZZA HASHMAP DEI CAMPI DELLE CLASSI
	public static void setFieldsStrings(Class<?> class1)
	{
		// Replaces any list already stored for the class with an empty one, so names collected
		// earlier are dropped.
		element_strings.put(class1, new ArrayList<String[]>());
	}
	
	//INIZIALIZZA HASHMAP DEI CAMPI DELLE CLASSI
		public static void setFields(Class<?> class1)
		{
			// Same reset for the reflected-field map: calling it again discards the entries
			// already collected for that class.
			element_fields.put(class1, new HashMap<String, Field>());
		}
		
		//RESTITUISCE I CAMPI DELLA CLASSE
		public static HashMap<String, Field> getFields(Class<?> class1)
		{
			// Null means setFields was never called for this class.
			HashMap<String, Field> temp=null;
			try
			{
				temp=element_fields.get(class1);
			}
			catch (Exception e)
			{
			}
			return temp;
		}

		
	//INIZIALIZZA IL DATABASE
	public static void startup(Context con)
	{
		
		// The context is assigned before the try, so it is set even if opening the database
		// throws.
		context=con;
		try
		{
			// If either constructor throws, the exception is only printed and the field that
			// failed keeps its earlier value, which is null on a first startup.
			manager=new OSDBManagerV4(context);
			wrapper=new OSDBWrapper(manager);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static void close()
	{
		// Closes the manager that wrapper was built on; wrapper still refers to this closed
		// manager afterwards.
		manager.close();
	}
		
	public static boolean testConnessione(Activity activity)
	{
		
		ConnectivityManager conMgr=(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// All three checks are needed: a null active network means no connection, and an existing
		// network can still be unavailable or not yet connected.
		if (conMgr.getActiveNetworkInfo() != null	&& conMgr.getActiveNetworkInfo().isAvailable()	&& conMgr.getActiveNetworkInfo().isConnected())
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	
	public static boolean save(CosmoElement element)
	{
		return wrapper.insertOrUpdate(element);
	}
	
	
	// GET CONFIG
	public static ArrayList<Config> getConfigArray()
	{
	return wrapper.getConfigArray();
	}

	// GET THE SINGLE CONFIG ELEMENT, MAKE IT IF it's not in DB
	public static Config getConfig(Context activity)
	{
		try
		{
			ArrayList<Config> c = Controller.getConfigArray();
			Config config;

			// Only the first row is used, and any further rows are ignored.
			if (c != null && c.size() > 0)
			{
				config = c.get(0);
			}
			else
			{
				// NON ANCORA STATA CREATA LA CONFIG, NELLO SPIRITO DEL
				// SINGLETON LA FACCIAMO AL VOLO E NON SINCRONIZZATA COL SERVER!!!
				System.out.println("CREO CONFIG");
				
				// Fresh config with remote id 1 and no sync or check time recorded.
				config = new Config();
				config.id_remoto = 1;
				config.last_sync = null;
				config.last_check=null;
				
				try
				{
					// Both version fields start as the installed versionName; if the package
					// lookup fails they stay unset, and the config is still saved.
					PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					config.versione = pInfo.versionName;
					config.versione_precedente = pInfo.versionName;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
				
				
				// The save result is ignored, so the new config is returned even if it was not
				// stored, and the next call would then build another one.
				save(config);
			}
			
			return config;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any other failure, including one from the database read, yields null, so callers
			// have to handle a null config.
			return null;
		}
	}
	
	
	//CANCELLA BANNER, PRODOTTI E KEYWORDS E AZZERA L'ULTIMA SINCRONIZZAZIONE
	
	 public static void deleteAllData(Context context) {
			 // Clears all banners, products and keywords, then sets last_sync to null and saves
			 // it, leaving the config row in place.
			 Config conf=getConfig(context);
			 
			 wrapper.deleteAll(new Banner());
			 wrapper.deleteAll(new Prodotti());
			 wrapper.deleteAll(new Keywords());
			 
			 
			 conf.last_sync=null;
			 save(conf);
		}

	 
	 // GET A CURSOR (DATA ARE GENERIC OBJECTS NOT INITIALIZED)
		public static Cursor getCursorWhereOrder(String campi, String order, String table) {
			return wrapper.getCursorWhereOrder(campi, order, table);
		}
	 
	// GET AN ARRAY (DATA ARE GENERIC OBJECTS NOT INITIALIZED)
	public static ArrayList<Banner> getArrayWhereOrder_Banner(String campi, String order, String table) {
		return wrapper.getArrayWhereOrder_Banner(campi, order, table);
	}

	public static ArrayList<Prodotti> getArrayWhereOrder_Prodotti(String campi, String order, String table) {
		return wrapper.getArrayWhereOrder_Prodotti(campi, order, table);
	}
	
	public static ArrayList<Keywords> getArrayWhereOrder_Keywords(String campi,
			String order, String table)
	{
		return wrapper.getArrayWhereOrder_Keywords(campi, order, table);
	}
	
	public static void saveConfLastSync(String date)
	{
		wrapper.saveConfLastSync(date);
	}

	public static void saveConfLastCheck(String date)
	{
		wrapper.saveConfLastCheck(date);
	}

	
	


	public static CosmoElement makeArrayFromCursor(Cursor cursor, CosmoElement element)
	{
		// Despite its name, this builds one object from the cursor's current row. The class must
		// match exactly, so subclasses and any other type give null.
		if(element.getClass()==Prodotti.class)
			return new Prodotti().populateObjectFromCursor(cursor);
		else if(element.getClass()==Banner.class)
			return new Banner().populateObjectFromCursor(cursor);
		else if(element.getClass()==Keywords.class)
			return new Keywords().populateObjectFromCursor(cursor);
		
		return null;
	}

	//FUNZIONE PER TUTELARE DAL FALLIMENTO
	public static Integer parseInt(String campo)
	{
		Integer temp=null;
		try
		{
			// Null, empty or malformed text gives null instead of an exception, for example "12a"
			// or "".
			temp=Integer.parseInt(campo);
		}
		catch(Exception e)
		{
			
		}
		return temp;
		
	}
	
	public static Double parseDouble(String campo)
	{
		Double temp=null;
		
		try
		{
			// Same null-on-failure rule; Double.parseDouble(null) throws NullPointerException, and
			// the catch absorbs that too.
			temp=Double.parseDouble(campo);
		}
		catch (Exception e)
		{
			
		}
		return temp;
	}
	
	public static Float parseFloat(String campo)
	{
		Float temp=null;
		
		try
		{
			// A comma decimal such as "1,5" is rejected and returns null.
			temp=Float.parseFloat(campo);
		}
		catch (Exception e)
		{
			
		}
		return temp;
	}

	public static void showDialog(String text, final Activity activity)
	{
		// show message

		LayoutInflater inflater = LayoutInflater.from(activity);
		final View dialogView;
		// Chooses the parent used for layout parameters: products_list when
		// products_list_smartphone is absent from the current layout. With attachToRoot false, the
		// dialog view is not added to that list.
		if (activity.findViewById(R.id.products_list_smartphone)==null)
		{
			dialogView = inflater.inflate(R.layout.alert_dialog, (ViewGroup) activity.findViewById(R.id.products_list), false);
		}
		else
			dialogView = inflater.inflate(R.layout.alert_dialog, (ViewGroup) activity.findViewById(R.id.products_list_smartphone), false);

		AlertDialog.Builder errore = new AlertDialog.Builder(activity);
		errore.setView(dialogView);
		final AlertDialog dialog = errore.create();

		IxroRexButton closeDialog = (IxroRexButton) dialogView.findViewById(R.id.ok_button);
		IxroRexTextView message = (IxroRexTextView) dialogView.findViewById(R.id.message);

		message.setText(text);

		closeDialog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Pressing OK resets the requested orientation to full user control before closing
				// the dialog.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // Emits two hex digits per byte, high nibble first and then low nibble; for example,
            // 0xA3 gives 'a' then '3'. The shift result is masked with 0x0F, so negative bytes
            // still yield 0 to 15.
            int halfbyte = (aData >>> 4) & 0x0F;
            // The do-while runs exactly twice per byte, with two_halfs at 0 and then 1.
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // Hashes the ISO-8859-1 bytes of the text, and the result is 40 lowercase hex characters.
        byte[] textToDigest = text.getBytes("iso-8859-1");
        md.update(textToDigest, 0, textToDigest.length);
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    public static final String md5(final String s) {

        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, unlike SHA1, which fixes ISO-8859-1, so results
            // for non-ASCII input depend on that default.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h =
                        Integer.toHexString(0xFF & aMessageDigest);
                // Pads single digits with a leading zero, so 0x0F gives "f" and then "0f", keeping
                // the result at 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the caller then gets no hash text.
        return "";
    }

    public static String getSecret()
    {
    	 return "SECRET_PLACEHOLDER";
    }

	public static String getVersion(Activity a)
	{
		
		PackageInfo pInfo;
		String version=null;
		try
		{
			pInfo = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
			// Null is returned if the package lookup fails.
			version = pInfo.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return version;
	}
	
	public static Prodotti getProdotto(Integer id_prodotti)
	{
		// Looked up with getElement, while the subgroup and group lookups below go by remote id
		// through getElementByIDRemoto.
		return (Prodotti) wrapper.getElement(new Prodotti(), id_prodotti);
	}
	
	public static Sottogruppi getSottogruppo(Integer id_sottogruppi)
	{
		return ((Sottogruppi)wrapper.getElementByIDRemoto(new Sottogruppi(), id_sottogruppi));
	}

	public static Gruppi getGruppo(Integer id_gruppi)
	{
		return ((Gruppi)wrapper.getElementByIDRemoto(new Gruppi(), id_gruppi));
	}
	
	public static String getDevice(Activity activity)
	{
	
		return activity.getResources().getString(R.string.device);	
		
	}
	
	public static ArrayList<Categorie> getAllCategorie()
	{
		return wrapper.getAllCategorie();
	}

	public static boolean isTablet(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Diagonal in inches, from pixel size over density on each axis. For example, 1080x1920 at
		// 440 dpi gives about 2.45 and 4.36 inches, a diagonal near 5.0, so the device is not a
		// tablet.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);

		// Any diagonal of 7 inches or more counts as a tablet.
		if(screenInches<7)
			return false;
		else
			return true;
	}

	public static int getNumeroPubblicazioniNonScaricate(int selected_categoria)
	{
		int count=0;
		ArrayList<Pubblicazioni> pubblicazioni=getPubblicazioniOfCategory(selected_categoria);
		for (Pubblicazioni pubb : pubblicazioni)
		{
			System.out.println("checking "+pubb.titolo);
			// Counts publications that still lack at least one page image or document file
			// locally.
			if(isPubblicazioneNew(pubb))
				count++;
		}
			
		
		return count;
	}

	public static ArrayList<Pubblicazioni> getPubblicazioniOfCategory(int selected_categoria)
	{
		return wrapper.getPubblicazioniOfCategory(selected_categoria);
	}

	public static Pubblicazioni getPubblicazione(int selected_pubblicazione)
	{
		return wrapper.getPubblicazione(selected_pubblicazione);
	}

	public static boolean isPubblicazioneNew(Integer cid_pubblicazione)
	{
		Pubblicazioni pubb=Controller.getPubblicazione(cid_pubblicazione);
		return isPubblicazioneNew(pubb);
	}
	
	public static ArrayList<Pagine> getPaginePubblicazione(Integer cid_pubblicazione) {
		return wrapper.getPaginePubblicazione(cid_pubblicazione, null);
	}

	public static ArrayList<Pagine> getPrimaPagina(int cid_pubblicazione)
	{
		return wrapper.getPaginePubblicazione(cid_pubblicazione, "1");
	}
	
	public static ArrayList<Pubblicazioni> getAllPubblicazioni() {
		return wrapper.getAllPubblicazioni();
	}
	
	public static ArrayList<Pagine> getPrimePagineCategoria(Integer cid_categoria)
	{
		ArrayList<Pubblicazioni> pubblicazioni;
		
		// -1 selects every publication instead of one category.
		if(cid_categoria==-1)
			pubblicazioni = Controller.getAllPubblicazioni();
		else
			pubblicazioni = Controller.getPubblicazioniOfCategory(cid_categoria);
		
		ArrayList<Pagine> prime = new ArrayList<Pagine>();
		
		for (Pubblicazioni p : pubblicazioni) {
			// Passes "1" as the filter, the same value getPrimaPagina uses, for each publication
			// in turn.
			prime.addAll(wrapper.getPaginePubblicazione(p.id_remoto, "1"));
		}
		return prime;
		
	}
	
	

	public static boolean isPubblicazioneNew(Pubblicazioni pubblicazione)
	{
		// Starts true and returns at the first missing file. False is reached only when every page
		// image and every named document exists, which is also the result for a publication with
		// no pages.
		boolean result=true;
		ArrayList<Pagine> paginePubb=getPaginePubblicazione(pubblicazione.id_remoto);
		for (Pagine p : paginePubb)
		{
			
			Log.d("Contoller", "pagina");
			// The local name is the text after the last '/'; with no slash, lastIndexOf gives -1
			// and the whole string is used.
			String imgNameLocal = p.immagine.substring(p.immagine.lastIndexOf("/")+1);
			boolean esiste=Util_immagini.checkifImageExists(imgNameLocal);
			if(esiste==false)
				return result;
			else
			{
				// CONTROLLIAMO I DOCUMENTI DI OGNI PAGINA
				ArrayList<Integer> cidsp2=new ArrayList<Integer>();
				// The page's remote id is wrapped in a one-item list so that getDocumentPage can
				// be reused.
				cidsp2.add(p.id_remoto);
				
				ArrayList<Documenti> documenti=getDocumentPage(cidsp2);
				
				for (Documenti doc : documenti)
				{
					Log.d("Contoller", "Documento");
					String fileName=doc.file;
					// Documents with a null or empty file name are skipped.
					if(fileName!=null && !fileName.equals(""))
					{
						String imgNameLocal1 = doc.file.substring(doc.file.lastIndexOf("/")+1);

						// Documents are looked for in the private documents folder under their
						// bare file name.
						File file = new File(getFolderDocumenti()+"/"+imgNameLocal1);
						if(!file.exists())
							return result;
					}
				}
			}
				
		}
		result=false;
		return result;
	}

	public static ArrayList<Documenti> getDocumentPage(ArrayList<Integer> cid_pagine)
	{
		ArrayList<Pagine2Documenti> docP=new ArrayList<Pagine2Documenti>();
		// Collects link rows for every page first, then resolves them to documents in a single
		// wrapper call.
		for(int i=0;i<cid_pagine.size();i++)
			docP.addAll(wrapper.getPagine2Documenti_unaPagina(cid_pagine.get(i)));
		return wrapper.getDocumentPag(docP);
	}

	public static File getFolderPagine()
	{
		// Context.getDir creates the private folder if it does not exist yet; context must already
		// be set by startup.
		return context.getDir(NOME_CARTELLA_PAGINE, Context.MODE_PRIVATE);
	}

	public static File getFolderDocumenti()
	{
		return context.getDir(NOME_CARTELLA_DOCUMENTI, Context.MODE_PRIVATE);
	}

	public static ArrayList<CosmoElement> getPrimePagine()
	{
		ArrayList<CosmoElement> primePagine=new ArrayList<CosmoElement>();
		//get pubblicazioni
		ArrayList<Pubblicazioni> pubblicazioni=getAllPubblicazioni();
		for (Pubblicazioni pubblicazione : pubblicazioni)
		{	
			//get pages, only the first one is checked
			ArrayList<Pagine> paginePubb=getPaginePubblicazione(pubblicazione.id_remoto);
			
			// Only the first page returned for each publication is examined, because the break
			// ends the loop after one pass; a publication with no pages adds nothing.
			for (Pagine p : paginePubb)
			{
				//get image
				String imgNameLocal = p.immagine.substring(p.immagine.lastIndexOf("/")+1);
				System.out.println("pagina: "+p.immagine);
				boolean esiste=Util_immagini.checkifImageExists(imgNameLocal);
				
				if(esiste==false)
				{
					System.out.println("non esiste");
					// The page is kept only when its image is not yet stored locally.
					primePagine.add(p);
				}
				break;
			}
		}
		return primePagine;
	}

	public static void showSchermataIniziale(final Activity activity)
	{
		
		Config config=Controller.getConfig(activity);
		// Opens the start screen when the flag is null or not positive; a null config opens
		// nothing.
		if(config!=null && (config.schermata_iniziale==null || config.schermata_iniziale.intValue()<=0))
		{
			Intent intent=new Intent(activity,BeginActivity.class);
			activity.startActivity(intent);
		}
	}

	
}
