# Writes androidx.core.R from the AAR's R.txt. Styleable indexes stay as they are; every other
# entry gets its own id in 0x7f3fxxxx (R.txt holds only placeholders).
$1 == "int" && $2 != "styleable" { body[$2] = body[$2] sprintf("        public static int %s = 0x%08x;\n", $3, 2134835200 + n++); next }
$1 == "int" { body[$2] = body[$2] "        public static int " $3 " = " $4 ";\n"; next }
$1 == "int[]" {
    values = ""
    for (i = 5; i < NF; i++) values = values $i " "
    body[$2] = body[$2] "        public static int[] " $3 " = { " values "};\n"
}
END {
    print "package androidx.core;\n\npublic final class R {"
    for (type in body) print "    public static final class " type " {\n" body[type] "    }"
    print "}"
}
