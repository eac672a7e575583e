/*
 * Stand-in for the map SDK's polyline element (a map renderer can't be had here), written for this project
 * from its callers: the options a polyline is built from. MapWrapperView draws it.
 */
package mapelements

import geo.GeoPoint

class PolylineElement(val points: List<GeoPoint>, val width: Float, val color: Int) {

    class Options {
        private val points = mutableListOf<GeoPoint>()
        private var width = 4f
        private var color = 0xFF000000.toInt()

        fun points(): MutableList<GeoPoint> = points
        fun width(width: Float) = apply { this.width = width }
        fun color(color: Int) = apply { this.color = color }

        internal fun build() = PolylineElement(points.toList(), width, color)
    }
}
