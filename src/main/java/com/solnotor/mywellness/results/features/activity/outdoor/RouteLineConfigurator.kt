/*
 * Serves as the Function1 handed to addPolyline in drawRoute, so the map calls invoke with the
 * options builder it creates. The activity reference is used only to look up the primary color.
 */
package com.solnotor.mywellness.results.features.activity.outdoor

import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.support.maps.view.MapWrapperView
import geo.GeoPoint
import mapelements.PolylineElement
import utils.primaryColor

// Fills the route polyline with the recorded points and styles it.
internal class RouteLineConfigurator(
    private val points: List<GeoPoint>,
    private val mapView: MapWrapperView,
    private val activity: OutdoorResultActivity
) : Function1<PolylineElement.Options, Unit> {
    override fun invoke(options: PolylineElement.Options) {
        configureRoute(options)
    }

    private fun configureRoute(builder: PolylineElement.Options) {
        builder.points()
            .addAll(points)
        // The width is the 4dp dimension converted to pixels through the map view's resources.
        builder.width(mapView.resources.getDimension(R.dimen.element_spacing_4dp))
        builder.color(primaryColor(activity))
    }
}
