/*
 * Wraps one read-only Boolean that is set once in the constructor.
 */
package com.DalveFen.Screens.models

class DashBoardDate(val isShowOnDashBoard:Boolean) {
}
