package com.calvonia.base.decoration

import com.calvonia.R

/** The look of a plain list divider: its height and colour resources. */
class DefaultItemDecoration(val heightRes: Int = R.dimen.divider_height, val colorRes: Int = R.color.divider)
