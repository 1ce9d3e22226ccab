/*
 * Shows a Compose weather screen that asks for fine location permission, takes one high-accuracy
 * location fix, asks WeatherViewModel for a forecast at that point and lists the forecast times of
 * a chosen day. The location travels from the permission launcher and the LaunchedEffect through
 * getCurrentLocation's one-shot callback into the saved location state. The forecast comes back
 * through the view model's forecastData state. Each listed time is coloured by the sun's apparent
 * altitude, which sunAltitude builds from dayOfYear, equationOfTime, solarDeclination and
 * refractionCorrection. The header card shows that altitude for the current moment.
 */
package com.melriria.guneslenmeweather

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Hosts the whole screen: onCreate only installs ForecastApp, and the solar helpers are plain
 * member functions called during composition.
 */
class MainActivity : ComponentActivity() {
    private var userLatitude : Double = 0.0
    private var userLongtitude : Double = 0.0
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var timeAndAltitude:MutableMap<Int,Double> = mutableMapOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent{
            ForecastApp()
        }
    }
    /**
     * Draws a progress indicator until a forecast exists, then the current conditions, three day
     * buttons, that day's time cards and a colour legend.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ForecastApp(viewModel: WeatherViewModel = viewModel()) {
        // forecastData is null until the view model holds a forecast, and the whole layout below
        // switches on that null.
        val forecastData by viewModel.forecastData.collectAsState()
        val context = LocalContext.current
        // Plain remember, so this is false on every fresh composition and the effect below always
        // starts by launching the request; the RequestPermission contract answers true at once,
        // with no dialog, when the permission is already held.
        var hasLocationPermission by remember { mutableStateOf(false) }
        // Location is Parcelable, so rememberSaveable can keep it in the saved state bundle.
        var location: Location? by rememberSaveable { mutableStateOf(null) }
        val fusedLocationClient = remember { LocationServices.getFusedLocationProviderClient(context) }
        // Request permission and handle result
        val locationPermissionLauncher =
            rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                hasLocationPermission = isGranted
                // This path only stores the fix. The fetch happens because hasLocationPermission
                // turning true restarts the LaunchedEffect below, which asks for a second fix and
                // fetches the forecast with it.
                if (isGranted) {
                    getCurrentLocation(
                        context,
                        fusedLocationClient,
                        onLocationResult = { location = it })
                } else {
                    // After a denial nothing retries in this composition, so forecastData stays
                    // null and the progress indicator stays up.
                    Toast.makeText(context, "Permission Denied!", Toast.LENGTH_SHORT).show()
                }
            }
        // Fetch the location and forecast, or ask for the permission first
        LaunchedEffect(key1 = hasLocationPermission) {
            // Keyed on hasLocationPermission, so this runs on first composition and again whenever
            // the flag changes.
            if (hasLocationPermission) {
                getCurrentLocation(
                    context,
                    fusedLocationClient,
                    onLocationResult = {
                        location = it
                        viewModel.fetchForecast(it.latitude, it.longitude)
                    })
            } else {
                locationPermissionLauncher.launch(ACCESS_FINE_LOCATION)
            }
        }
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // forecastData only becomes non-null after fetchForecast, and the LaunchedEffect's
            // location callback sets location before calling it. location is saved with the
            // activity's state, so it outlives a recreation as the view model's forecast does. The
            // location!! reads below rely on both.
            if (forecastData != null) {
                Column (modifier = Modifier.padding(32.dp,32.dp,32.dp,0.dp)){
                    // weight(1f) gives this column all height left over by the help link and
                    // spacers below, which keeps those at the bottom.
                    Column(modifier = Modifier.weight(1f)) {
                        Box(modifier = Modifier.align(Alignment.CenterHorizontally), contentAlignment = Alignment.TopStart) {
                            Row(modifier = Modifier
                                .height(150.dp)
                                .width(350.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // The first forecast entry stands for the current
                                        // conditions, so list needs at least one item with at
                                        // least one weather entry.
                                        val imageUrl = "https://openweathermap.org/img/wn/${forecastData!!.list[0].weather[0].icon}@2x.png"
                                        val painter = rememberAsyncImagePainter(imageUrl)
                                        Image(painter = painter,
                                            contentDescription = "Weather Icon",
                                            modifier = Modifier
                                                .width(100.dp)
                                                .height(80.dp),
                                            contentScale = ContentScale.FillHeight)
                                        // toInt truncates toward zero: 21.8 shows 21 and -0.6
                                        // shows 0.
                                        Text(text = "${forecastData!!.list[0].main.temp.toInt()}°C",
                                            fontSize = 30.sp,
                                            modifier = Modifier.wrapContentSize())
                                    }
                                    Row (modifier = Modifier.wrapContentSize(), verticalAlignment = Alignment.CenterVertically){
                                        Icon(tint = Color.Black, imageVector = Icons.Filled.LocationOn, contentDescription = "")
                                        Spacer(modifier = Modifier.width(10.dp))
                                        // The hemisphere letter comes from the sign and the number
                                        // is shown unsigned: latitude -12.5 and longitude 98.25
                                        // give 12.50'S  98.25'E. String.format without a Locale
                                        // uses the default one, so the decimal separator follows
                                        // the device.
                                        val formattedLocation = String.format("%.2f'%s  %.2f'%s",
                                            abs(location!!.latitude), if (location!!.latitude < 0) "S" else "N",
                                            abs(location!!.longitude), if (location!!.longitude < 0) "W" else "E")
                                        Text(text = formattedLocation, fontSize = 16.sp, textAlign = TextAlign.Center)
                                    }
                                }
                                Column(modifier = Modifier.wrapContentWidth()) {
                                    Card(
                                        modifier = Modifier
                                            .width(130.dp)
                                            .padding(10.dp),
                                        shape = RoundedCornerShape(15.dp),
                                        colors = CardDefaults.cardColors(
                                            containerColor = colorResource(R.color.yellow)
                                        )
                                    ) {
                                        Box(modifier = Modifier
                                            .fillMaxHeight()
                                            .fillMaxWidth()) {
                                            Column(modifier = Modifier.wrapContentSize().align(Alignment.Center)) {
                                                // The same current instant serves as both date and
                                                // time. The offset is the zone's present offset in
                                                // hours, daylight saving included: 10800000 ms gives
                                                // 3.0.
                                                val aci = sunAltitude(Calendar.getInstance(), Calendar.getInstance(),
                                                    location!!.latitude, location!!.longitude,
                                                    Calendar.getInstance().timeZone.getOffset(System.currentTimeMillis()) / 3600000.0)
                                                Text(text = String.format("%.1f°", aci), fontSize = 30.sp)
                                                Text(text = "Güneş Açısı",
                                                    modifier = Modifier.wrapContentSize(),
                                                    textAlign = TextAlign.Center)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                        var calendar = Calendar.getInstance()
                        val buttonList : ArrayList<String> = ArrayList()
                        // calendar starts at today and moves one day forward after each label, so
                        // label e belongs to today plus e days. Only the third label uses the
                        // date, formatted in Turkish and cut to its first two space-separated
                        // parts, day and month name, so the year is dropped.
                        for(e in 0..2){
                            val buttontext = when(e)
                            {
                                0 -> "Bugün"
                                1 -> "Yarın"
                                else -> SimpleDateFormat("d MMMM yyyy", Locale("tr")).format(calendar.time)
                                    .split(" ").take(2).joinToString(" ")
                            }
                            buttonList.add(buttontext)
                            calendar.add(Calendar.DATE,1)
                        }
                        // Plain remember, so it resets to 0 on recreation; the list below also
                        // uses it as a day offset from today.
                        var selectedChoiceIndex by remember { mutableIntStateOf(0) }
                        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                            buttonList.forEachIndexed { index, text->
                                SegmentedButton(
                                    selected = selectedChoiceIndex == index,
                                    onClick = { selectedChoiceIndex = index },
                                    shape = SegmentedButtonDefaults.itemShape(
                                        index = index,
                                        count = buttonList.size)
                                ) { Text(text = text)}
                            }
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                            LazyColumn (verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier
                                .wrapContentSize()
                                .align(Alignment.Center)){
                                // Only the forecasts of the selected day are listed
                                calendar = Calendar.getInstance()
                                // The reset above matters because the label loop left calendar
                                // three days ahead; from today it moves forward by the selected
                                // offset.
                                calendar.add(Calendar.DATE, selectedChoiceIndex)
                                // The match is textual against the start of dtTxt, so dtTxt must
                                // begin with the same yyyy-MM-dd layout. Entries whose dtTxt is
                                // null fail the == true check and are dropped.
                                val selectedDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                                val dayItems = forecastData!!.list.filter { it.dtTxt?.startsWith(selectedDate) == true }
                                // index counts within the filtered day, so the first two cards of
                                // every day get the joined rounded shapes in Satir.
                                itemsIndexed(items = dayItems) { index,item ->
                                    Satir(index = index, forecast = item, location!!.latitude, location!!.longitude)
                                }
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    var showPopup by remember { mutableStateOf(false) }
                    Text(text = "Bunlar ne anlama geliyor?",
                        textAlign = TextAlign.Center,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier
                            .wrapContentHeight()
                            .fillMaxWidth()
                            .clickable { showPopup = true })
                    // The legend's three colours follow the thresholds in Satir: gray below 0
                    // degrees, orange below 50, green otherwise.
                    if (showPopup) {
                        AlertDialog(
                            onDismissRequest = { showPopup = false },
                            confirmButton = {
                                TextButton(onClick = { showPopup = false }) { Text(text = "Tamam") }
                            },
                            title = { Text(text = "Bunlar ne anlama geliyor?") },
                            text = {
                                Column {
                                    Text(text = "Yeşil: Güneş ışığı çok miktarda var")
                                    Text(text = "Turuncu: Güneş ışığı çok az sayıda var")
                                    Text(text = "Gri: Güneş ışığı yok")
                                }
                            }
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))

                }
            } else{
                // Stays up whenever no forecast has arrived, including after a denial, since no
                // fetch starts then.
                CircularProgressIndicator(color = Color.Black, modifier = Modifier.align(Alignment.Center))
            }
        }
    }

    /**
     * Requests one fresh high-accuracy fix instead of reading a cached one. It checks the
     * permission itself because both the launcher callback and the effect call it.
     */
    private fun getCurrentLocation(
        context: Context,
        fusedLocationClient: FusedLocationProviderClient,
        onLocationResult: (Location) -> Unit
    ) {
        if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // 10000 ms is the desired interval and 5000 ms the fastest, but setMaxUpdates(1) ends
            // the request after a single delivery.
            val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY,10000 )
                .setMinUpdateIntervalMillis(5000)
                .setMaxUpdates(1)
                .build()
            // Callbacks run on the main looper passed below, so the caller's lambda writes Compose
            // state on the main thread.
            val locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // A result with no location reaches no caller and nothing retries, so the
                    // location and forecast stay unset.
                    locationResult.lastLocation?.let {
                        onLocationResult(it)
                    }
                    // Unregisters itself after the first result, so each call yields at most one
                    // fix.
                    fusedLocationClient.removeLocationUpdates(this)
                }
            }
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        } else {
            // No request is made here, so onLocationResult is never invoked.
            Toast.makeText(context, "Location permission not granted", Toast.LENGTH_SHORT).show()
        }
    }
// Liste elemanlarını Composable fonksiyonu ile gösteriyoruz
    @Composable
    fun Satir(index:Int,forecast: ForecastItem,lat:Double,lon:Double) {
        // Renders one forecast time as a card coloured by the sun's altitude at that time and
        // place; index only chooses the corner shape.
        val sertkose = 3.dp
        val yuvarlakkose = 20.dp
        // Index 0 is rounded on top and 1 on the bottom, so a day's first two cards look joined;
        // later cards get small corners all round.
        val shape = when(index){
            0 -> RoundedCornerShape(topStart = yuvarlakkose, topEnd = yuvarlakkose, bottomStart = sertkose, bottomEnd = sertkose)
            1 -> RoundedCornerShape(topStart = sertkose, topEnd = sertkose, bottomStart = yuvarlakkose, bottomEnd = yuvarlakkose)
            else -> { RoundedCornerShape(sertkose)}
        }
        // dtTxt is cut at fixed positions, so it must read yyyy-MM-dd HH:mm through its 16th
        // character; a shorter or differently laid-out string throws in substring or toInt.
        val tarih = Calendar.getInstance()
        val tarihkaynak = forecast.dtTxt.toString()
        tarih.set(Calendar.YEAR, tarihkaynak.substring(0,4).toInt())
        tarih.set(Calendar.MONTH, tarihkaynak.substring(5,7).toInt() - 1)
        tarih.set(Calendar.DAY_OF_MONTH, tarihkaynak.substring(8,10).toInt())
        // saat keeps today's date and the current SECOND, but sunAltitude reads only its hour,
        // minute and second. The date comes from tarih alone, and the unset seconds add under a
        // minute.
        val saat = Calendar.getInstance()
        saat.set(Calendar.HOUR_OF_DAY, tarihkaynak.substring(11,13).toInt())
        saat.set(Calendar.MINUTE, tarihkaynak.substring(14,16).toInt())
        // Only the first 10 characters are parsed, giving day, Turkish month name and year.
        val tarihtext = LocalDate.parse(forecast.dtTxt!!.take(10)).format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale("tr")))
        // The offset is taken at tarih's instant, the forecast date at the current time of day, so
        // a daylight-saving change on that date is counted. dtTxt's clock time is treated as local
        // time in the device zone.
        val aci = sunAltitude(tarih, saat, lat, lon, tarih.timeZone.getOffset(tarih.timeInMillis) / 3600000.0)
        // The checks run in order and the first match wins: -4 degrees is gray, 35 orange, 62
        // green.
        val backcolor = when {
            aci < 0 -> colorResource(R.color.gray)
            aci < 50 -> colorResource(R.color.orange)
            else -> colorResource(R.color.green)
        }
        Card(
            modifier = Modifier
                .width(350.dp)
                .height(70.dp),
            shape = shape,
            colors = CardDefaults.cardColors(
                containerColor = backcolor
            )
        ) {
            Row(modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween) {
                Text(text = tarihtext)
                // Characters 11 to 15 are the HH:mm part.
                Text(text = forecast.dtTxt.toString().substring(11, 16))
            }
        }
    }
    // calculate sun altitude ( -90 - 90 )
    fun dayOfYear(year: Int, month: Int, day: Int): Int {
        // Takes a 1-based month and converts it for Calendar: month 3, day 1 gives 60, or 61 in a
        // leap year. The time fields left by getInstance do not affect DAY_OF_YEAR.
        val calendar = Calendar.getInstance()
        calendar.set(year, month - 1, day)
        return calendar.get(Calendar.DAY_OF_YEAR)
    }
    // Equation of time (in minutes)
    fun equationOfTime(gamma: Double): Double {
        // A constant plus first- and second-harmonic terms of gamma. The factor 229.18, about
        // 1440/(2π), turns radians of rotation into minutes. At gamma 0 the bracket is
        // 0.000075+0.001868-0.014615 = -0.012672, so about -2.9 minutes.
        val part1 = 0.000075
        val part2 = 0.001868 * cos(gamma)
        val part3 = 0.032077 * sin(gamma)
        val part4 = 0.014615 * cos(2 * gamma)
        val part5 = 0.040849 * sin(2 * gamma)
        return 229.18 * (part1 + part2 - part3 - part4 - part5)
    }
    // Solar declination (in radians)
    fun solarDeclination(gamma: Double): Double {
        // A series in gamma up to the third harmonic. At gamma 0 it gives
        // 0.006918-0.399912-0.006758-0.002697 = -0.4024 rad, about -23.06 degrees.
        val part1 = 0.006918
        val part2 = 0.399912 * cos(gamma)
        val part3 = 0.070257 * sin(gamma)
        val part4 = 0.006758 * cos(2 * gamma)
        val part5 = 0.000907 * sin(2 * gamma)
        val part6 = 0.002697 * cos(3 * gamma)
        val part7 = 0.00148 * sin(3 * gamma)
        return part1 - part2 + part3 - part4 + part5 - part6 + part7
    }
    // Atmospheric refraction correction (in degrees)
    fun refractionCorrection(altDeg: Double): Double {
        // Returns arc minutes, not degrees; sunAltitude divides by 60. At altDeg 0 the tangent's
        // argument is 10.3/5.11 ≈ 2.016 degrees and tan ≈ 0.0352, giving about 29 arc minutes. The
        // -0.575 cutoff also keeps altDeg+5.11 away from zero.
        return if (altDeg > -0.575) {  // Normal refraction
            1.02 / tan(Math.toRadians(altDeg + 10.3 / (altDeg + 5.11)))
        } else {
            0.0  // Below horizon: neglect simplified model
        }
    }
    // Main function to calculate sun altitude
    fun sunAltitude(
        date: Calendar, time: Calendar,
        latitudeDeg: Double, longitudeDeg: Double,
        timezoneOffset: Double
    ): Double {
        // Step 1: Day of year (n)
        val year = date.get(Calendar.YEAR)
        // Returns the apparent altitude in degrees, positive above the horizon. date supplies only
        // year, month and day, and time only hour, minute and second, so two different Calendars
        // may be passed.
        val month = date.get(Calendar.MONTH) + 1  // Calendar.MONTH starts from 0
        val day = date.get(Calendar.DAY_OF_MONTH)
        val n = dayOfYear(year, month, day)
        // Step 2: Fractional year (gamma)
        val hour = time.get(Calendar.HOUR_OF_DAY)
        val minute = time.get(Calendar.MINUTE)
        val second = time.get(Calendar.SECOND)
        val fractionalHour = hour + (minute / 60.0) + (second / 3600.0)
        // gamma is the year angle in radians from noon of the first day: n 1 at 12:00 gives 0, and
        // each day adds 2π/365, with 365 also used in leap years.
        val gamma = (2 * Math.PI / 365) * (n - 1 + (fractionalHour - 12) / 24)
        // Step 3: Equation of time (EqT)
        val eqTime = equationOfTime(gamma)
        // Step 4: Solar declination (delta)
        val delta = solarDeclination(gamma)
        // Step 5: Local Solar Time (LST)
        val LSTM = 15 * timezoneOffset  // Local Standard Time Meridian
        // Minutes between clock time and true solar time, 4 per degree of longitude from the
        // zone's meridian plus eqTime: longitude 30 with offset 3.0 gives LSTM 45 and -60 minutes
        // before eqTime.
        val timeOffset = eqTime + 4 * (longitudeDeg - LSTM)
        val tst = fractionalHour + timeOffset/60
        // 15 degrees per hour from true solar noon: tst 14.0 gives 30, and 10.0 gives -30.
        val hourAngleDeg = 15 * (tst - 12 )
        // Step 6: Solar altitude angle
        val latitude = Math.toRadians(latitudeDeg)
        val hourAngle = Math.toRadians(hourAngleDeg)
        // delta is already in radians. At hour angle 0 this reduces to an altitude of 90 minus
        // |latitude - delta| in degrees.
        val sinAlpha = sin(latitude) * sin(delta) + cos(latitude) * cos(delta) * cos(hourAngle)
        // The clamp stops rounding just past ±1 from making asin return NaN.
        val altRad = asin(sinAlpha.coerceIn(-1.0, 1.0))
        val altDeg = Math.toDegrees(altRad)
        // Step 7: Refraction correction (in degrees)
        val refractionDeg = refractionCorrection(altDeg) / 60.0  // Convert minutes to degrees
        // Step 8: Apparent altitude
        val apparentAltitude = altDeg + refractionDeg
        return apparentAltitude
    }
}
