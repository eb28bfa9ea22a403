// Stand-in for Fotoapparat 2's camera capabilities.
package io.fotoapparat.capability

import io.fotoapparat.parameter.FpsRange

data class Capabilities(val previewFpsRanges: Set<FpsRange>)
