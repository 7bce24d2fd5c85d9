package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.fragment;
import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import es.drabenor.seguridadvial.fragments.MapaDetalleCamaraFragment;
import es.drabenor.seguridadvial.stubs.Phone;

/** Cámaras de tráfico: la lista de cada proveedor y la imagen de una cámara sobre el mapa. */
@RunWith(RobolectricTestRunner.class)
public class CamarasTest {

	@Test
	public void cadaProveedorListaSusCamarasYUnaAbreSuImagenEnElMapa() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Cámaras de tráfico");
		assertEquals(Arrays.asList("DGT", "Ayuntamiento de Madrid", "Servei Català de Trànsit", "País Vasco"), nombres());

		// Madrid, Catalunya y País Vasco, ordenadas por nombre y con su fuente
		Phone.paso("tap:Ayuntamiento de Madrid");
		assertEquals("Fuente: Ayuntamiento de Madrid", fuente());
		// Sorted by Camera.compareTo, plain String order on the names.
		assertEquals(Arrays.asList("Calle 30 - Puente de Segovia", "Glorieta de Atocha", "Gran Vía - Callao",
				"Paseo de la Castellana - Nuevos Ministerios", "Plaza de Castilla"), nombres());
		Phone.paso("back");
		Phone.paso("tap:Servei Català de Trànsit");
		assertEquals("Fuente: Servei Català de Trànsit", fuente());
		assertEquals(Arrays.asList("AP-7 La Roca del Vallès", "B-23 Molins de Rei", "C-32 Castelldefels", "C-58 Terrassa"),
				nombres());
		Phone.paso("back");
		Phone.paso("tap:País Vasco");
		assertEquals("Fuente: Tráfico del País Vasco", fuente());
		assertEquals(Arrays.asList("A-8 Bilbao - Rontegi", "AP-8 Donostia - Errenteria", "BI-631 Derio", "N-622 Vitoria-Gasteiz"),
				nombres());

		// DGT: primero la carretera, luego sus cámaras
		Phone.paso("back");
		Phone.paso("tap:DGT");
		// Text order, not numeric: "A-42" comes before "A-5" because '4' sorts before '5'.
		assertEquals(Arrays.asList("A-1", "A-2", "A-3", "A-4", "A-42", "A-5", "A-6", "AP-7"), nombres());
		Phone.paso("tap:A-6");
		assertEquals("Fuente: DGT", fuente());
		assertEquals(Arrays.asList("A-6 km 40 Collado Villalba", "A-6 km 60 Alto del León"), nombres());

		// La cámara abre su mapa cuando llega la imagen: marcador y ventana con la imagen
		Phone.paso("tap:A-6 km 60 Alto del León");
		// The map opens only once the snapshot has downloaded; this polls up to 100 × 100 ms, 10 s
		// in all.
		for (int i = 0; i < 100 && !(fragment() instanceof MapaDetalleCamaraFragment); i++)
			Phone.espera(100);
		assertTrue(fragment() instanceof MapaDetalleCamaraFragment);
		Phone.espera(300);
		MapView mapa = (MapView) Phone.busca(Phone.ventana(), MapView.class, null);
		List<Marker> marcadores = mapa.getMap().getMarkers();
		assertEquals(1, marcadores.size());
		assertEquals("A-6 km 60 Alto del León", marcadores.get(0).getTitle());
		// Coordinates arrive unchanged because Camera keeps them as doubles, hence the tight
		// tolerance.
		assertEquals(40.714, marcadores.get(0).getPosition().latitude, 1e-9);
		assertEquals(-4.147, marcadores.get(0).getPosition().longitude, 1e-9);
		assertEquals("A-6 km 60 Alto del León", texto(mapa, R.id.title));
		ImageView imagen = (ImageView) mapa.findViewById(R.id.badge);
		Bitmap instantanea = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
		assertEquals(64, instantanea.getWidth()); // la imagen del servidor (64x48), no el icono del layout
		assertEquals(48, instantanea.getHeight());
		// The loading indicator is gone once the image has arrived.
		assertEquals(View.GONE, mapa.findViewById(R.id.loading).getVisibility());
	}

	/** Los nombres de las filas de la lista que se ve. */
	private static List<String> nombres() {
		return textos(R.id.text_utilidad);
	}

	private static String fuente() {
		return texto(fragment().getView(), R.id.top_bar_info);
	}
}
