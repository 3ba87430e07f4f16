/*
 * Names the three pill variants; the enum holds no data or behaviour.
 */
package ro.mileno.app.ui.account

enum class PillKind { Accent, Gray, Green }
