/*
 * Constraint block that pins a composable's start edge to a given vertical guideline and centres
 * it vertically between the parent's top and bottom.
 */
package com.global.live.ui.user.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class PrecentLayoutGuidelineConstraint(
        private val guideline: ConstraintLayoutBaseScope.VerticalAnchor
) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.run {
            start.linkTo(guideline)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
