package com.fennelia.privateimages;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
    }

    public static final class bool {
    }

    public static final class styleable {
        public static final int[] Android = {16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907};
        public static final int[] CustomTheme = {2130771974};
        public static final int[] SherlockActionBar = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972,
                2130771973, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
                2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987};
        public static final int[] SherlockActionMenuItemView = {16843071};
        public static final int[] SherlockActionMode = {2130771968, 2130771969, 2130771971, 2130771972, 2130771973};
        public static final int[] SherlockActivityChooserView = {16842964, 2130771988, 2130771989};
        public static final int[] SherlockMenuGroup = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] SherlockMenuItem = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
                16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 16843481, 16843515, 16843516,
                16843657};
        public static final int[] SherlockMenuView = {2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997};
        public static final int[] SherlockSearchView = {16843039, 16843296, 16843364, 2130771998, 2130771999};
        public static final int[] SherlockSpinner = {16842927, 16843125, 16843126, 16843131, 16843362, 16843436,
                16843437, 16843834};
        public static final int[] SherlockTheme = {2130772000, 2130772001, 2130772002, 2130772003, 2130772004,
                2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012,
                2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020,
                2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028,
                2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036,
                2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044,
                2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052,
                2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060,
                2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066};
        public static final int[] SherlockView = {16842970};
        public static final int[] ShowcaseView = {2130772067, 2130772068, 2130772069, 2130772070, 2130772071,
                2130772072, 2130772073, 2130772074, 2130772075};
        public static final int[] SmoothProgressBar = {2130772076, 2130772077, 2130772078, 2130772079, 2130772080,
                2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088,
                2130772089, 2130772090};
        public static final int[] StaggeredGridView = {2130772091, 2130772092, 2130772093, 2130772094, 2130772095,
                2130772096, 2130772097, 2130772098};
        public static final int[] Switch = {2130772099, 2130772100, 2130772101, 2130772102, 2130772103, 2130772104,
                2130772105, 2130772106};
        public static final int[] SwitchBackportTheme = {2130772107, 2130772108};
        public static final int[] SwitchPreference = {2130772109, 2130772110, 2130772111, 2130772112, 2130772113};
    }

    public static final class dimen {
    }

    public static final class string {
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class color {
    }

    public static final class array {
    }

    public static final class menu {
    }

    public static final class style {
    }

    public static final class id {
    }

    public static final class raw {
    }
}
