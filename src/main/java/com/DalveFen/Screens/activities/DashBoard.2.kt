package com.DalveFen.Screens.activities

private const val FRAG1 = "Fleet Analysis"
private const val FRAG2 = "Reminders"
private const val FRAG3 = "Work orders"
private const val FRAG4 = "Inspection With Issues"
private const val FRAG5 = "Fault Codes"
