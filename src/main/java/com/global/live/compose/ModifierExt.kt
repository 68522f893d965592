/*
 * Compose Modifier extensions that paint shapes behind a node's content with drawBehind, add tap
 * handling with either no ripple or a shrink-on-press animation, and apply padding on one side or
 * one axis clamped at zero. The drawing modifiers convert dp to pixels and read the node's size
 * inside the draw block, so each redraw uses the current density and layout size. Nothing is
 * shared between them; each returns a new Modifier chained onto its receiver.
 */
package com.global.live.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.global.base.utils.Language2Util

/**
 * 描边 矩形
 *
 * @param strokeColor 描边颜色
 * @param cornerSize 圆角
 * @param strokeWidth 描边宽度
 */
fun Modifier.stroke(strokeColor: Color, cornerSize: Dp, strokeWidth: Dp = 1.dp): Modifier {
    // The stroke is centred on the node's edge, so half the stroke width lies outside the bounds:
    // a 2dp stroke reaches 1dp past each side.
    return drawBehind {
        drawRoundRect(
            color = strokeColor,
            cornerRadius = CornerRadius(
                cornerSize.toPx(),
                cornerSize.toPx()
            ),
            style = Stroke(
                width = strokeWidth.toPx()
            )
        )
    }
}

fun Modifier.drawCircle(fillColor: Color): Modifier {
    // With no radius or center given, the circle is centred in the node with radius half the
    // smaller side, so a 40x20 node gets a radius of 10.
    return drawBehind {
        drawCircle(
            color = fillColor,
            style = Fill
        )
    }
}

fun Modifier.stroke(
    strokeColor: Color,
    cornerSize: Dp,
    strokeWidth: Dp = 1.dp,
    solidColor: Color
): Modifier {
    return drawBehind {
        // The fill is drawn first so the outline paints over its edge; the other order would hide
        // the inner half of the stroke.
        drawRoundRect(
            color = solidColor,
            cornerRadius = CornerRadius(
                cornerSize.toPx(),
                cornerSize.toPx()
            ),
            style = Fill
        )
        drawRoundRect(
            color = strokeColor,
            cornerRadius = CornerRadius(
                cornerSize.toPx(),
                cornerSize.toPx()
            ),
            style = Stroke(
                width = strokeWidth.toPx()
            )
        )
    }
}

fun Modifier.pureClick(onClick: () -> Unit) = composed {
    // A null indication removes the ripple, and the remembered interaction source keeps the same
    // instance across recompositions; composed is needed so that remember can be called here.
    clickable(
        indication = null,
        interactionSource = remember { MutableInteractionSource() }
    ) { onClick() }
}

fun Modifier.pressClick(onClick: () -> Unit) = composed {
    // Set while a finger is down; it drives the scale target below.
    var tapped by remember { mutableStateOf(false) }
    // pointerInput(Unit) never restarts its gesture coroutine, so it reads the newest onClick
    // through this state instead of the lambda captured at first composition.
    val currentOnClick by rememberUpdatedState(onClick)
    // Animates toward 0.75 while pressed and back to 1 on release, over 100 ms each way.
    val pressScale by animateFloatAsState(
        targetValue = if (tapped) 0.75f else 1f,
        animationSpec = tween(100)
    )

    pointerInput(Unit) {
        detectTapGestures(
            onPress = {
                tapped = true
                val released = tryAwaitRelease() // suspend until released
                tapped = false
                if (released) currentOnClick.invoke()
            }
        )
    }.graphicsLayer {
        // Scaling in the graphics layer shrinks only the drawing, with the default centre pivot,
        // so layout size is unchanged and neighbours do not move.
        scaleX = pressScale
        scaleY = pressScale
    }
}

fun Modifier.topTriangle(color: Color): Modifier {
    return drawBehind {
        val path = Path()
        // Apex at the top centre, base along the bottom edge: an upward-pointing triangle filling
        // the node's box.
        path.moveTo(size.width / 2, 0f)
        path.lineTo(size.width, size.height)
        path.lineTo(0f, size.height)
        path.close() // 闭合路径
        drawPath(path, color)
    }
}

fun Modifier.bottomTriangle(color: Color): Modifier {
    return drawBehind {
        val path = Path()
        // With no moveTo the path starts at (0, 0), so the points are top-left, bottom centre and
        // top-right: a downward-pointing triangle.
        path.lineTo(size.width / 2, size.height)
        path.lineTo(size.width, 0f)
        path.close() // 闭合路径
        drawPath(path, color = color)
    }
}

fun Modifier.leftTriangle(color: Color): Modifier {
    return drawBehind {
        val path = Path()
        // Base on the right edge, apex at the left middle.
        path.moveTo(size.width, 0f)
        path.lineTo(0f, size.height / 2)
        path.lineTo(size.width, size.height)
        path.close() // 闭合路径
        drawPath(path, color = color)
    }
}

fun Modifier.rightTriangle(color: Color): Modifier {
    return drawBehind {
        val path = Path()
        // Starts at the implicit (0, 0) origin: base on the left edge, apex at the right middle.
        path.lineTo(size.width, size.height / 2)
        path.lineTo(0f, size.height)
        path.close() // 闭合路径
        drawPath(path, color = color)
    }
}

/**
 * Clips a 170dp circular hole out of the canvas, placed on the leading side in RTL
 * and on the trailing side otherwise, shifted vertically by [offsetDp].
 */
fun Modifier.dressGuideBg(offsetDp: Dp): Modifier {
    // Nothing is painted here; the canvas clip is narrowed with Difference so the oval's area is
    // excluded from later drawing on this canvas. Example in LTR: on a 400x800dp node with
    // offsetDp 0, the oval's top-left is at (225dp, 340dp), so its right edge sits at 395dp, the
    // same 5dp margin the RTL branch leaves on the left.
    return drawBehind {
        if (Language2Util.isRtl()) {
            drawIntoCanvas { canvas ->
                canvas.clipPath(Path().apply {
                    addOval(
                        Rect(
                            offset = Offset(
                                5.dp.toPx(),
                                size.height - 460.dp.toPx()  + offsetDp.toPx()
                            ),
                            size = Size(
                                width = 170f.dp.toPx(),
                                height = 170f.dp.toPx()
                            )
                        )
                    )
                }, ClipOp.Difference)
            }
        } else {
            drawIntoCanvas { canvas ->
                canvas.clipPath(
                    path = Path().apply {
                        addOval(
                            Rect(
                                offset = Offset(
                                    size.width - 175.dp.toPx(),
                                    size.height - 460.dp.toPx()  + offsetDp.toPx()
                                ),
                                size = Size(
                                    width = 170f.dp.toPx(),
                                    height = 170f.dp.toPx()
                                )
                            )
                        )
                    },
                    clipOp = ClipOp.Difference
                )
            }
        }
    }
}

/**
 * 描边 圆
 *
 * @param strokeColor 描边颜色
 * @param strokeWidth 描边宽度
 */
fun Modifier.strokeRound(strokeColor: Color, strokeWidth: Dp = 1.dp): Modifier {
    return drawBehind {
        // Same centring as the filled circle above, so on a non-square node the ring touches only
        // the shorter sides, and half its stroke lies outside them.
        drawCircle(
            color = strokeColor,
            style = Stroke(
                width = strokeWidth.toPx()
            )
        )
    }
}

fun Modifier.paddingStart(start: Dp = 0.dp): Modifier {
    // Negative values become 0 because Compose padding rejects negative values; start follows
    // layout direction, so in RTL it pads the right side.
    return padding(
        start = if (start < 0.dp) 0.dp else start,
        top = 0.dp,
        bottom = 0.dp,
        end = 0.dp,
    )
}

fun Modifier.paddingTop(top: Dp = 0.dp): Modifier {
    // Same zero clamp, top side only.
    return padding(
        start = 0.dp,
        top = if (top < 0.dp) 0.dp else top,
        bottom = 0.dp,
        end = 0.dp,
    )
}

fun Modifier.paddingEnd(end: Dp = 0.dp): Modifier {
    // Same zero clamp; end is the right side in LTR and the left side in RTL.
    return padding(
        start = 0.dp,
        top = 0.dp,
        bottom = 0.dp,
        end = if (end < 0.dp) 0.dp else end,
    )
}

fun Modifier.paddingBottom(bottom: Dp = 0.dp): Modifier {
    // Same zero clamp, bottom side only.
    return padding(
        start = 0.dp,
        top = 0.dp,
        bottom = if (bottom < 0.dp) 0.dp else bottom,
        end = 0.dp,
    )
}

fun Modifier.paddingVertical(vertical: Dp = 0.dp): Modifier {
    // One value clamped once in each slot, so top and bottom always match.
    return padding(
        start = 0.dp,
        top = if (vertical < 0.dp) 0.dp else vertical,
        bottom = if (vertical < 0.dp) 0.dp else vertical,
        end = 0.dp,
    )
}

fun Modifier.paddingHorizontal(horizontal: Dp = 0.dp): Modifier {
    // Same pattern for start and end, which both follow layout direction.
    return padding(
        start = if (horizontal < 0.dp) 0.dp else horizontal,
        top = 0.dp,
        bottom = 0.dp,
        end = if (horizontal < 0.dp) 0.dp else horizontal,
    )
}
