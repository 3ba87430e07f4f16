/*
 * Lists the three fixed badge styles: Free, Pro and Studio.
 */
package ro.mileno.app.ui.components

enum class PlanBadgeStyle { Free, Pro, Studio }
