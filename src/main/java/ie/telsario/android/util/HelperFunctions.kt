/*
 * Runs the lambda only when all two, three or four nullable arguments are non-null, passing them
 * as non-null types; otherwise returns null without calling it.
 */
package ie.telsario.android.util

fun <A, B, R>ifNotNull(a: A?, b: B?, code: (a: A, b: B) -> R): R? {
    return if (a != null && b != null) {
        code(a, b)
    } else {
        null
    }
}

fun <A, B, C, R>ifNotNull(a: A?, b: B?, c: C?, code: (a: A, b: B, c: C) -> R): R? {
    return if (a != null && b != null && c != null) {
        code(a, b, c)
    } else {
        null
    }
}

fun <A, B, C, D, R>ifNotNull(a: A?, b: B?, c: C?, d: D?, code: (a: A, b: B, c: C, d: D) -> R): R? {
    return if (a != null && b != null && c != null && d != null) {
        code(a, b, c, d)
    } else {
        null
    }
}
