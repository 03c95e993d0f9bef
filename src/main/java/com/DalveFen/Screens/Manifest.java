package com.DalveFen.Screens;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.DalveFen.Screens.permission.C2D_MESSAGE";
        public static final String READWRITE="com.DalveFen.Screens.provider.READWRITE";
    }
}
