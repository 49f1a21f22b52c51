/*
 * Holds two groups of static constants: the ID_ ints are small zero-based positions, from 0 up to
 * 73, and the ID_ARRAY_ fields are int arrays of hexadecimal IDs that such positions can index. A
 * reader takes one array and reads one element with an index constant, so a constant gives the
 * right value only against the array whose layout it matches. The class is abstract and declares
 * no methods, so callers reach every member statically. The index constants are compile-time
 * constants that javac copies into each class that reads them. The arrays are built once, when the
 * class is first initialized, and every reader shares them.
 */
package app.resources;

/**
 * 属性资源ID数组（ID_ARRAY_*）及其中属性的下标常量（ID_*）。
 **/
public abstract class ResourceIds
{

    /**
     * Hexadecimal literals are ordinary ints: 0x0f is 15, so this constant selects the sixteenth
     * element and needs an array of at least 16 entries. ID_ARRAY_1, with 29 entries, accepts it,
     * while ID_ARRAY_5, with 6 entries, would throw ArrayIndexOutOfBoundsException.
     */
    public static final int ID_1 = 0x0f;
    /**
     * 0x27 is 39, which fits only arrays of 40 or more entries. ID_ARRAY_30 has 42, so positions
     * 39, 40 and 41 (this value, ID_8 and ID_15) all exist there, while the 0x2a (42) held by
     * ID_49 would be out of range for it.
     */
    public static final int ID_2 = 0x27;
    /**
     * Being static final with a constant initializer, each ID_ int is inlined by javac into every
     * class that reads it. A changed value here takes effect in those classes only after they are
     * recompiled; until then they keep the old number.
     */
    public static final int ID_3 = 0x01;
    public static final int ID_4 = 0x02;
    public static final int ID_5 = 0x04;
    public static final int ID_6 = 0x23;
    public static final int ID_7 = 0x10;
    public static final int ID_8 = 0x28;
    public static final int ID_9 = 0x02;
    public static final int ID_10 = 0x03;
    public static final int ID_11 = 0x05;
    /**
     * Zero selects the first element, and ID_12, ID_16, ID_35, ID_37 and many others share it.
     * Equal values therefore do not make constants interchangeable in meaning: index 0 of
     * ID_ARRAY_5 holds 0x7f040082, but index 0 of ID_ARRAY_3 holds 0x0101013f.
     */
    public static final int ID_12 = 0x00;
    public static final int ID_13 = 0x24;
    public static final int ID_14 = 0x11;
    public static final int ID_15 = 0x29;
    public static final int ID_16 = 0x00;
    /**
     * 6 is valid only for arrays of at least 7 entries. ID_ARRAY_17 has exactly 7, so 6 is its
     * last position, while ID_ARRAY_5, with 6 entries, ends at 5 and would throw.
     */
    public static final int ID_17 = 0x06;
    public static final int ID_18 = 0x01;
    public static final int ID_19 = 0x25;
    public static final int ID_20 = 0x12;
    public static final int ID_21 = 0x01;
    public static final int ID_22 = 0x01;
    public static final int ID_23 = 0x02;
    public static final int ID_24 = 0x26;
    public static final int ID_25 = 0x13;
    public static final int ID_26 = 0x02;
    public static final int ID_27 = 0x02;
    public static final int ID_28 = 0x03;
    public static final int ID_29 = 0x27;
    public static final int ID_30 = 0x14;
    public static final int ID_31 = 0x03;
    public static final int ID_32 = 0x03;
    public static final int ID_33 = 0x04;
    public static final int ID_34 = 0x28;
    public static final int ID_35 = 0x00;
    public static final int ID_36 = 0x15;
    public static final int ID_37 = 0x00;
    public static final int ID_38 = 0x04;
    public static final int ID_39 = 0x04;
    public static final int ID_40 = 0x00;
    public static final int ID_41 = 0x05;
    public static final int ID_42 = 0x29;
    public static final int ID_43 = 0x01;
    /**
     * 0x17 is 23. ID_ARRAY_24 and ID_ARRAY_35 both have 24 entries, so 23 is the last valid
     * position in each, and a constant one higher would fail on both.
     */
    public static final int ID_44 = 0x17;
    public static final int ID_45 = 0x01;
    public static final int ID_46 = 0x05;
    public static final int ID_47 = 0x01;
    public static final int ID_48 = 0x06;
    /**
     * 0x2a is 42, one past the end of the 42-entry ID_ARRAY_30. It needs a longer array, such as
     * ID_ARRAY_19 or ID_ARRAY_39.
     */
    public static final int ID_49 = 0x2a;
    public static final int ID_50 = 0x02;
    public static final int ID_51 = 0x07;
    public static final int ID_52 = 0x02;
    public static final int ID_53 = 0x07;
    public static final int ID_54 = 0x2b;
    public static final int ID_55 = 0x03;
    public static final int ID_56 = 0x00;
    public static final int ID_57 = 0x08;
    public static final int ID_58 = 0x03;
    public static final int ID_59 = 0x08;
    public static final int ID_60 = 0x2c;
    public static final int ID_61 = 0x04;
    public static final int ID_62 = 0x01;
    public static final int ID_63 = 0x09;
    public static final int ID_64 = 0x04;
    public static final int ID_65 = 0x09;
    public static final int ID_66 = 0x2d;
    public static final int ID_67 = 0x05;
    public static final int ID_68 = 0x02;
    public static final int ID_69 = 0x0a;
    public static final int ID_70 = 0x05;
    public static final int ID_71 = 0x0a;
    public static final int ID_72 = 0x2e;
    public static final int ID_73 = 0x06;
    public static final int ID_74 = 0x00;
    public static final int ID_75 = 0x06;
    /**
     * 0x0c is 12. In ID_ARRAY_1, position 12 holds 0x7f040219, the same value that is position 0
     * of ID_ARRAY_47, position 1 of ID_ARRAY_48 and position 4 of ID_ARRAY_50. Reading a value
     * back needs both the array and the index.
     */
    public static final int ID_76 = 0x0c;
    public static final int ID_77 = 0x2f;
    public static final int ID_78 = 0x07;
    public static final int ID_79 = 0x00;
    public static final int ID_80 = 0x07;
    public static final int ID_81 = 0x0e;
    public static final int ID_82 = 0x30;
    public static final int ID_83 = 0x08;
    public static final int ID_84 = 0x01;
    public static final int ID_85 = 0x08;
    public static final int ID_86 = 0x31;
    public static final int ID_87 = 0x09;
    public static final int ID_88 = 0x00;
    /**
     * 2 is the third entry. In ID_ARRAY_56 it selects 0x010100d1, but ID_ARRAY_57, which lacks
     * that array's middle value, has only positions 0 and 1, so the same index throws there.
     */
    public static final int ID_89 = 0x02;
    public static final int ID_90 = 0x09;
    public static final int ID_91 = 0x00;
    public static final int ID_92 = 0x32;
    public static final int ID_93 = 0x0a;
    public static final int ID_94 = 0x01;
    public static final int ID_95 = 0x03;
    public static final int ID_96 = 0x33;
    public static final int ID_97 = 0x0b;
    public static final int ID_98 = 0x03;
    public static final int ID_99 = 0x04;
    public static final int ID_100 = 0x00;
    public static final int ID_101 = 0x34;
    public static final int ID_102 = 0x0c;
    public static final int ID_103 = 0x04;
    public static final int ID_104 = 0x05;
    public static final int ID_105 = 0x01;
    /**
     * 0x35 is 53, so it fits only the arrays longer than 53 entries, such as ID_ARRAY_19,
     * ID_ARRAY_39, ID_ARRAY_40, ID_ARRAY_67 and ID_ARRAY_133.
     */
    public static final int ID_106 = 0x35;
    public static final int ID_107 = 0x0d;
    public static final int ID_108 = 0x05;
    public static final int ID_109 = 0x06;
    public static final int ID_110 = 0x02;
    public static final int ID_111 = 0x36;
    public static final int ID_112 = 0x0e;
    public static final int ID_113 = 0x06;
    public static final int ID_114 = 0x07;
    public static final int ID_115 = 0x03;
    public static final int ID_116 = 0x37;
    public static final int ID_117 = 0x0f;
    public static final int ID_118 = 0x07;
    public static final int ID_119 = 0x00;
    public static final int ID_120 = 0x08;
    public static final int ID_121 = 0x04;
    public static final int ID_122 = 0x38;
    public static final int ID_123 = 0x10;
    public static final int ID_124 = 0x08;
    public static final int ID_125 = 0x01;
    public static final int ID_126 = 0x09;
    public static final int ID_127 = 0x05;
    public static final int ID_128 = 0x39;
    public static final int ID_129 = 0x11;
    public static final int ID_130 = 0x09;
    public static final int ID_131 = 0x02;
    public static final int ID_132 = 0x06;
    public static final int ID_133 = 0x3a;
    public static final int ID_134 = 0x12;
    public static final int ID_135 = 0x0a;
    public static final int ID_136 = 0x03;
    public static final int ID_137 = 0x07;
    public static final int ID_138 = 0x3b;
    public static final int ID_139 = 0x13;
    public static final int ID_140 = 0x0b;
    public static final int ID_141 = 0x04;
    public static final int ID_142 = 0x00;
    public static final int ID_143 = 0x00;
    public static final int ID_144 = 0x08;
    public static final int ID_145 = 0x3c;
    public static final int ID_146 = 0x14;
    public static final int ID_147 = 0x0c;
    public static final int ID_148 = 0x05;
    public static final int ID_149 = 0x01;
    public static final int ID_150 = 0x00;
    public static final int ID_151 = 0x01;
    public static final int ID_152 = 0x09;
    public static final int ID_153 = 0x3d;
    public static final int ID_154 = 0x15;
    public static final int ID_155 = 0x0d;
    public static final int ID_156 = 0x00;
    public static final int ID_157 = 0x06;
    public static final int ID_158 = 0x02;
    public static final int ID_159 = 0x02;
    public static final int ID_160 = 0x0a;
    /**
     * 0x40 is 64. Only arrays longer than 64 entries take it, such as ID_ARRAY_19 (127),
     * ID_ARRAY_39 (124), ID_ARRAY_40 (115) and ID_ARRAY_67 (76); mid-sized arrays such as
     * ID_ARRAY_30 (42) do not.
     */
    public static final int ID_161 = 0x40;
    public static final int ID_162 = 0x16;
    public static final int ID_163 = 0x0e;
    public static final int ID_164 = 0x01;
    public static final int ID_165 = 0x03;
    public static final int ID_166 = 0x03;
    public static final int ID_167 = 0x0b;
    public static final int ID_168 = 0x41;
    public static final int ID_169 = 0x17;
    public static final int ID_170 = 0x0f;
    public static final int ID_171 = 0x00;
    public static final int ID_172 = 0x04;
    public static final int ID_173 = 0x04;
    public static final int ID_174 = 0x0c;
    public static final int ID_175 = 0x42;
    public static final int ID_176 = 0x18;
    public static final int ID_177 = 0x10;
    public static final int ID_178 = 0x00;
    public static final int ID_179 = 0x01;
    public static final int ID_180 = 0x06;
    public static final int ID_181 = 0x00;
    public static final int ID_182 = 0x05;
    public static final int ID_183 = 0x0d;
    public static final int ID_184 = 0x43;
    public static final int ID_185 = 0x19;
    public static final int ID_186 = 0x11;
    public static final int ID_187 = 0x01;
    public static final int ID_188 = 0x02;
    public static final int ID_189 = 0x07;
    public static final int ID_190 = 0x06;
    public static final int ID_191 = 0x0e;
    public static final int ID_192 = 0x44;
    public static final int ID_193 = 0x1a;
    public static final int ID_194 = 0x12;
    public static final int ID_195 = 0x02;
    public static final int ID_196 = 0x03;
    public static final int ID_197 = 0x08;
    public static final int ID_198 = 0x00;
    public static final int ID_199 = 0x07;
    public static final int ID_200 = 0x0f;
    public static final int ID_201 = 0x45;
    public static final int ID_202 = 0x13;
    public static final int ID_203 = 0x03;
    public static final int ID_204 = 0x04;
    public static final int ID_205 = 0x09;
    public static final int ID_206 = 0x08;
    public static final int ID_207 = 0x10;
    public static final int ID_208 = 0x46;
    public static final int ID_209 = 0x14;
    public static final int ID_210 = 0x04;
    public static final int ID_211 = 0x05;
    public static final int ID_212 = 0x0a;
    public static final int ID_213 = 0x00;
    public static final int ID_214 = 0x09;
    public static final int ID_215 = 0x11;
    public static final int ID_216 = 0x47;
    public static final int ID_217 = 0x15;
    public static final int ID_218 = 0x05;
    public static final int ID_219 = 0x06;
    public static final int ID_220 = 0x0a;
    public static final int ID_221 = 0x12;
    public static final int ID_222 = 0x48;
    public static final int ID_223 = 0x16;
    public static final int ID_224 = 0x06;
    public static final int ID_225 = 0x07;
    public static final int ID_226 = 0x0b;
    public static final int ID_227 = 0x13;
    /**
     * 0x49 is 73, the largest ID_ value. It is the last position of the 74-entry ID_ARRAY_133, and
     * it also fits ID_ARRAY_19, ID_ARRAY_39, ID_ARRAY_40 and ID_ARRAY_67, but no array below 74
     * entries.
     */
    public static final int ID_228 = 0x49;
    public static final int ID_229 = 0x00;
    public static final int ID_230 = 0x00;
    public static final int ID_231 = 0x17;
    public static final int ID_232 = 0x07;
    public static final int ID_233 = 0x08;
    public static final int ID_234 = 0x0c;
    public static final int ID_235 = 0x14;
    public static final int ID_236 = 0x01;
    public static final int ID_237 = 0x01;
    public static final int ID_238 = 0x18;
    public static final int ID_239 = 0x08;
    public static final int ID_240 = 0x09;
    public static final int ID_241 = 0x00;
    public static final int ID_242 = 0x00;
    public static final int ID_243 = 0x0d;
    public static final int ID_244 = 0x15;
    public static final int ID_245 = 0x00;
    public static final int ID_246 = 0x02;
    public static final int ID_247 = 0x02;
    public static final int ID_248 = 0x19;
    public static final int ID_249 = 0x09;
    public static final int ID_250 = 0x0a;
    public static final int ID_251 = 0x01;
    public static final int ID_252 = 0x01;
    public static final int ID_253 = 0x0e;
    public static final int ID_254 = 0x16;
    public static final int ID_255 = 0x01;
    public static final int ID_256 = 0x03;
    public static final int ID_257 = 0x03;
    public static final int ID_258 = 0x1a;
    public static final int ID_259 = 0x0a;
    public static final int ID_260 = 0x0b;
    public static final int ID_261 = 0x02;
    public static final int ID_262 = 0x0f;
    public static final int ID_263 = 0x17;
    public static final int ID_264 = 0x02;
    public static final int ID_265 = 0x04;
    public static final int ID_266 = 0x04;
    public static final int ID_267 = 0x1b;
    public static final int ID_268 = 0x0b;
    public static final int ID_269 = 0x0c;
    public static final int ID_270 = 0x00;
    public static final int ID_271 = 0x03;
    public static final int ID_272 = 0x10;
    public static final int ID_273 = 0x18;
    public static final int ID_274 = 0x05;
    public static final int ID_275 = 0x05;
    public static final int ID_276 = 0x1c;
    public static final int ID_277 = 0x0c;
    public static final int ID_278 = 0x0d;
    public static final int ID_279 = 0x01;
    public static final int ID_280 = 0x04;
    public static final int ID_281 = 0x11;
    public static final int ID_282 = 0x19;
    public static final int ID_283 = 0x06;
    public static final int ID_284 = 0x06;
    public static final int ID_285 = 0x1d;
    public static final int ID_286 = 0x0f;
    public static final int ID_287 = 0x0e;
    public static final int ID_288 = 0x05;
    public static final int ID_289 = 0x12;
    public static final int ID_290 = 0x1a;
    public static final int ID_291 = 0x07;
    public static final int ID_292 = 0x07;
    public static final int ID_293 = 0x1e;
    public static final int ID_294 = 0x10;
    public static final int ID_295 = 0x0f;
    public static final int ID_296 = 0x06;
    public static final int ID_297 = 0x13;
    public static final int ID_298 = 0x1b;
    public static final int ID_299 = 0x08;
    public static final int ID_300 = 0x08;
    public static final int ID_301 = 0x1f;
    public static final int ID_302 = 0x10;
    public static final int ID_303 = 0x00;
    public static final int ID_304 = 0x07;
    public static final int ID_305 = 0x14;
    public static final int ID_306 = 0x1c;
    public static final int ID_307 = 0x09;
    /**
     * 0x20 is 32, so it needs at least 33 entries. ID_ARRAY_102 (36) takes it, while ID_ARRAY_115
     * (29) and ID_ARRAY_30's neighbour ID_ARRAY_31 (7) do not.
     */
    public static final int ID_308 = 0x20;
    public static final int ID_309 = 0x00;
    public static final int ID_310 = 0x13;
    public static final int ID_311 = 0x01;
    public static final int ID_312 = 0x08;
    public static final int ID_313 = 0x15;
    public static final int ID_314 = 0x1d;
    public static final int ID_315 = 0x0a;
    public static final int ID_316 = 0x21;
    public static final int ID_317 = 0x14;
    public static final int ID_318 = 0x02;
    public static final int ID_319 = 0x09;
    public static final int ID_320 = 0x16;
    public static final int ID_321 = 0x1e;
    public static final int ID_322 = 0x00;
    public static final int ID_323 = 0x0b;
    public static final int ID_324 = 0x22;
    public static final int ID_325 = 0x15;
    public static final int ID_326 = 0x17;
    public static final int ID_327 = 0x1f;
    public static final int ID_328 = 0x01;
    public static final int ID_329 = 0x0c;
    public static final int ID_330 = 0x23;
    public static final int ID_331 = 0x00;
    public static final int ID_332 = 0x18;
    public static final int ID_333 = 0x20;
    public static final int ID_334 = 0x02;
    public static final int ID_335 = 0x0d;
    public static final int ID_336 = 0x24;
    public static final int ID_337 = 0x00;
    public static final int ID_338 = 0x01;
    public static final int ID_339 = 0x02;
    public static final int ID_340 = 0x19;
    public static final int ID_341 = 0x21;
    public static final int ID_342 = 0x0e;
    public static final int ID_343 = 0x25;
    public static final int ID_344 = 0x00;
    public static final int ID_345 = 0x01;
    public static final int ID_346 = 0x02;
    public static final int ID_347 = 0x03;
    public static final int ID_348 = 0x1a;
    /**
     * 0x22 is 34, the same value as ID_324. It fits ID_ARRAY_102, whose 36 entries run to position
     * 35, but not the 30-entry ID_ARRAY_119 or ID_ARRAY_135.
     */
    public static final int ID_349 = 0x22;
    /**
     * Id数组
     */
    public static final int[] ID_ARRAY_1 = new int[] { 0x7f040082,
            0x7f040089, 0x7f04008a, 0x7f040190, 0x7f040191, 0x7f040192,
            0x7f040193, 0x7f040194, 0x7f040195, 0x7f0401c5, 0x7f0401f2,
            0x7f0401f6, 0x7f040219, 0x7f0402a3, 0x7f0402ab, 0x7f0402b3,
            0x7f0402b4, 0x7f0402b9, 0x7f0402d1, 0x7f0402ec, 0x7f04036c,
            0x7f04040e, 0x7f04044d, 0x7f040463, 0x7f040464, 0x7f040509,
            0x7f04050d, 0x7f0405a8, 0x7f0405b6 };
    /**
     * final fixes only which array each ID_ARRAY_ field refers to. Its elements stay writable
     * through the field, and any such write is seen by every class that reads the array. This
     * array has a single entry, so only index 0 is valid. The literal drops the leading zero, but
     * 0x10100b3 equals 0x010100b3, which is also position 0 of ID_ARRAY_44, ID_ARRAY_69 and
     * ID_ARRAY_102.
     */
    public static final int[] ID_ARRAY_2 = new int[] { 0x10100b3 };
    /**
     * One entry. Its value, 0x0101013f, is also position 0 of ID_ARRAY_27 and position 11 of
     * ID_ARRAY_39, so any index above 0 that suits those arrays throws here.
     */
    public static final int[] ID_ARRAY_3 = new int[] { 0x0101013f };
    /**
     * Zero-length array: a loop over it runs no times, and any index, even 0, throws
     * ArrayIndexOutOfBoundsException. ID_ARRAY_14 is also empty but is a separate object, so ==
     * between the two is false while Arrays.equals returns true.
     */
    public static final int[] ID_ARRAY_4 = new int[] {};
    /**
     * Six entries in ascending order, five of which are also in ID_ARRAY_1 at other positions. For
     * example, 0x7f0402a3 is index 3 here but index 13 there, so an index that fits one array
     * selects a different value in the other.
     */
    public static final int[] ID_ARRAY_5 = new int[] { 0x7f040082,
            0x7f040089, 0x7f04012c, 0x7f0402a3, 0x7f04050d, 0x7f0405b6 };
    public static final int[] ID_ARRAY_6 = new int[] { 0x7f040239, 0x7f0402d9 };
    /**
     * Eight ascending entries, positions 0 to 7. The single 0x010100f2 value is smaller than every
     * 0x7f04 value and so sits at position 0.
     */
    public static final int[] ID_ARRAY_7 = new int[] { 0x010100f2, 0x7f0400d3,
            0x7f0400d6, 0x7f040360, 0x7f040361, 0x7f040407, 0x7f0404c1,
            0x7f0404d4 };
    /**
     * Holds the same six values, in the same order, as ID_ARRAY_124, but the two are separate
     * arrays. An element write through one field does not show through the other, and == between
     * them is false.
     */
    public static final int[] ID_ARRAY_8 = new int[] { 0x0101011c, 0x01010194,
            0x01010195, 0x01010196, 0x0101030c, 0x0101030d };
    /**
     * 0x01010199 is position 1 here, position 0 in ID_ARRAY_10 and the only entry of ID_ARRAY_125,
     * so index 1 reads it only from this array.
     */
    public static final int[] ID_ARRAY_9 = new int[] { 0x010100d0, 0x01010199 };
    /**
     * Four entries. 0x01010449, 0x0101044a and 0x0101044b are consecutive values at positions 1 to
     * 3, after the shared 0x01010199 at position 0.
     */
    public static final int[] ID_ARRAY_10 = new int[] { 0x01010199, 0x01010449,
            0x0101044a, 0x0101044b };
    /**
     * Nine ascending entries: three 0x0101 values at positions 0 to 2, then six 0x7f04 values at 3
     * to 8, with 0x7f040219 at position 3.
     */
    public static final int[] ID_ARRAY_11 = new int[] { 0x010100d4, 0x0101048f,
            0x01010540, 0x7f040219, 0x7f04023a, 0x7f040355, 0x7f040356,
            0x7f040357, 0x7f0404fe };
    public static final int[] ID_ARRAY_12 = new int[] { 0x7f0404f5, 0x7f0404f6,
            0x7f0404fa, 0x7f0404fb };
    /**
     * Three consecutive values, so position i holds 0x7f040351 + i; for i = 2 that is 0x7f040353.
     */
    public static final int[] ID_ARRAY_13 = new int[] { 0x7f040351, 0x7f040352,
            0x7f040353 };
    /**
     * Empty like ID_ARRAY_4: its length is 0, and any element access throws.
     */
    public static final int[] ID_ARRAY_14 = new int[] {};
    public static final int[] ID_ARRAY_15 = new int[] { 0x01010119, 0x7f0404ea,
            0x7f0405a4, 0x7f0405a5 };
    /**
     * Four entries. 0x7f04059d, 0x7f04059e and 0x7f04059f are consecutive values at positions 1 to
     * 3, after the single 0x0101 value.
     */
    public static final int[] ID_ARRAY_16 = new int[] { 0x01010142, 0x7f04059d,
            0x7f04059e, 0x7f04059f };
    /**
     * Seven ascending entries, positions 0 to 6. 0x01010034 at position 0 also opens ID_ARRAY_18,
     * ID_ARRAY_30, ID_ARRAY_87, ID_ARRAY_114, ID_ARRAY_115, ID_ARRAY_134 and ID_ARRAY_136, so
     * index 0 reads the same value from all of them.
     */
    public static final int[] ID_ARRAY_17 = new int[] { 0x01010034, 0x0101016d,
            0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393 };
    /**
     * 22 ascending entries. Its last four values, 0x7f04027f, 0x7f04028b, 0x7f040548 and
     * 0x7f04057f, also end ID_ARRAY_131. Here, though, 0x7f04030a and 0x7f040359 sit between the
     * second and third of them, so the shared values have different positions in the two arrays.
     */
    public static final int[] ID_ARRAY_18 = new int[] { 0x01010034, 0x7f04007a,
            0x7f04007b, 0x7f04007c, 0x7f04007d, 0x7f04007e, 0x7f040203,
            0x7f040204, 0x7f040205, 0x7f040206, 0x7f040208, 0x7f040209,
            0x7f04020a, 0x7f04020b, 0x7f04021f, 0x7f04025b, 0x7f04027f,
            0x7f04028b, 0x7f04030a, 0x7f040359, 0x7f040548, 0x7f04057f };
    /**
     * The longest array: 127 ascending entries, positions 0 to 126, so every ID_ constant, up to
     * 73, falls inside it. Inserting a value here shifts each later entry up one place, and any
     * index constant that pointed past the insertion point would then select a different value.
     */
    public static final int[] ID_ARRAY_19 = new int[] { 0x01010057, 0x010100ae,
            0x7f040002, 0x7f040003, 0x7f040004, 0x7f040005, 0x7f040006,
            0x7f040007, 0x7f040008, 0x7f040009, 0x7f04000a, 0x7f04000b,
            0x7f04000c, 0x7f04000d, 0x7f04000e, 0x7f040010, 0x7f040011,
            0x7f040012, 0x7f040013, 0x7f040014, 0x7f040015, 0x7f040016,
            0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a, 0x7f04001b,
            0x7f04001c, 0x7f04001d, 0x7f04001e, 0x7f04001f, 0x7f040020,
            0x7f040021, 0x7f040022, 0x7f040027, 0x7f04005b, 0x7f04005c,
            0x7f04005d, 0x7f04005e, 0x7f040078, 0x7f0400b5, 0x7f0400cb,
            0x7f0400cc, 0x7f0400cd, 0x7f0400ce, 0x7f0400cf, 0x7f0400d8,
            0x7f0400d9, 0x7f0400f7, 0x7f040102, 0x7f04013a, 0x7f04013b,
            0x7f04013c, 0x7f04013e, 0x7f04013f, 0x7f040140, 0x7f040141,
            0x7f04015a, 0x7f04015c, 0x7f040172, 0x7f0401a0, 0x7f0401e9,
            0x7f0401ee, 0x7f0401ef, 0x7f0401f8, 0x7f0401fd, 0x7f040210,
            0x7f040211, 0x7f040215, 0x7f040216, 0x7f040218, 0x7f0402b3,
            0x7f0402ca, 0x7f04035c, 0x7f04035d, 0x7f04035e, 0x7f04035f,
            0x7f040362, 0x7f040363, 0x7f040364, 0x7f040365, 0x7f040366,
            0x7f040367, 0x7f040368, 0x7f040369, 0x7f04036a, 0x7f04042d,
            0x7f04042e, 0x7f04042f, 0x7f04044c, 0x7f04044e, 0x7f04046c,
            0x7f04046f, 0x7f040470, 0x7f040471, 0x7f040497, 0x7f04049f,
            0x7f0404a1, 0x7f0404a2, 0x7f0404e2, 0x7f0404e3, 0x7f04051b,
            0x7f04055f, 0x7f040561, 0x7f040562, 0x7f040563, 0x7f040565,
            0x7f040566, 0x7f040567, 0x7f040568, 0x7f040573, 0x7f040574,
            0x7f0405bc, 0x7f0405bd, 0x7f0405bf, 0x7f0405c0, 0x7f0405f1,
            0x7f040600, 0x7f040601, 0x7f040602, 0x7f040603, 0x7f040604,
            0x7f040605, 0x7f040606, 0x7f040607, 0x7f040608, 0x7f040609 };
    /**
     * 27 ascending entries. 0x7f04008d to 0x7f040091 sit at positions 2 to 6, and because
     * 0x7f040092 is not in the array, position 7 holds 0x7f040093, with the run continuing to
     * 0x7f04009d at position 17.
     */
    public static final int[] ID_ARRAY_20 = new int[] { 0x7f040076, 0x7f040083,
            0x7f04008d, 0x7f04008e, 0x7f04008f, 0x7f040090, 0x7f040091,
            0x7f040093, 0x7f040094, 0x7f040095, 0x7f040096, 0x7f040097,
            0x7f040098, 0x7f040099, 0x7f04009a, 0x7f04009b, 0x7f04009c,
            0x7f04009d, 0x7f0402b6, 0x7f0402b7, 0x7f040309, 0x7f0403a7,
            0x7f0403ab, 0x7f040416, 0x7f040418, 0x7f0405ef, 0x7f0405f0 };
    public static final int[] ID_ARRAY_21 = new int[] { 0x01010139, 0x7f0402a8,
            0x7f0402d3, 0x7f0402d8, 0x7f0403bd, 0x7f0404b8, 0x7f0404ba,
            0x7f0405cb, 0x7f0405ce, 0x7f0405d5 };
    /**
     * 17 ascending entries. 0x7f04024c to 0x7f040252 form a run of seven at positions 3 to 9,
     * after 0x7f040219 at position 2.
     */
    public static final int[] ID_ARRAY_22 = new int[] { 0x7f040031, 0x7f04008b,
            0x7f040219, 0x7f04024c, 0x7f04024d, 0x7f04024e, 0x7f04024f,
            0x7f040250, 0x7f040251, 0x7f040252, 0x7f0402ac, 0x7f0403b8,
            0x7f04040d, 0x7f040425, 0x7f040427, 0x7f040428, 0x7f04047c };
    public static final int[] ID_ARRAY_23 = new int[] { 0x01010140, 0x7f040186,
            0x7f0402e6, 0x7f0404aa, 0x7f0404b2 };
    /**
     * 24 ascending entries: three 0x0101 values at positions 0 to 2, then 21 0x7f04 values at 3 to
     * 23.
     */
    public static final int[] ID_ARRAY_24 = new int[] { 0x0101011f, 0x01010120,
            0x01010440, 0x7f04008b, 0x7f0400a7, 0x7f0400a8, 0x7f0400a9,
            0x7f0400aa, 0x7f0400ab, 0x7f0400ad, 0x7f0400ae, 0x7f0400af,
            0x7f0400b0, 0x7f040293, 0x7f040372, 0x7f040373, 0x7f040374,
            0x7f040425, 0x7f040427, 0x7f040428, 0x7f04042c, 0x7f0404aa,
            0x7f0404b2, 0x7f0404b7 };
    public static final int[] ID_ARRAY_25 = new int[] { 0x7f040063 };
    public static final int[] ID_ARRAY_26 = new int[] { 0x7f04046b, 0x7f0404b5 };
    /**
     * 13 entries. It begins with 0x0101013f, the sole value of ID_ARRAY_3, followed by 0x01010140.
     * Index 0 therefore reads the same value from both arrays, but index 1 works only here.
     */
    public static final int[] ID_ARRAY_27 = new int[] { 0x0101013f, 0x01010140,
            0x7f0400de, 0x7f0400df, 0x7f0400e0, 0x7f0400e2, 0x7f0400e3,
            0x7f0400e4, 0x7f040196, 0x7f040197, 0x7f040199, 0x7f04019a,
            0x7f04019c };
    /**
     * Eleven consecutive values, so position i holds 0x7f0400e6 + i; for i = 10 that is
     * 0x7f0400f0, the last entry.
     */
    public static final int[] ID_ARRAY_28 = new int[] { 0x7f0400e6, 0x7f0400e7,
            0x7f0400e8, 0x7f0400e9, 0x7f0400ea, 0x7f0400eb, 0x7f0400ec,
            0x7f0400ed, 0x7f0400ee, 0x7f0400ef, 0x7f0400f0 };
    public static final int[] ID_ARRAY_29 = new int[] { 0x01010108, 0x7f0400f4,
            0x7f0400f5, 0x7f0400f6 };
    /**
     * 42 ascending entries, positions 0 to 41. 0x0101011f is position 4 here, position 0 in
     * ID_ARRAY_24 and position 9 in ID_ARRAY_39.
     */
    public static final int[] ID_ARRAY_30 = new int[] { 0x01010034, 0x01010095,
            0x01010098, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5,
            0x7f0400fa, 0x7f0400fb, 0x7f0400ff, 0x7f040100, 0x7f040103,
            0x7f040104, 0x7f040105, 0x7f040107, 0x7f040108, 0x7f040109,
            0x7f04010a, 0x7f04010b, 0x7f04010c, 0x7f04010d, 0x7f040112,
            0x7f040113, 0x7f040114, 0x7f040116, 0x7f040125, 0x7f040126,
            0x7f040127, 0x7f040128, 0x7f040129, 0x7f04012a, 0x7f04012b,
            0x7f04022c, 0x7f0402a9, 0x7f0402ba, 0x7f0402bf, 0x7f040481,
            0x7f0404aa, 0x7f0404b2, 0x7f0404bd, 0x7f040575, 0x7f040584 };
    public static final int[] ID_ARRAY_31 = new int[] { 0x7f0400f9, 0x7f04010e,
            0x7f04010f, 0x7f040110, 0x7f0404a3, 0x7f0404d5, 0x7f0404d7 };
    public static final int[] ID_ARRAY_32 = new int[] { 0x7f0402d4, 0x7f0402d6,
            0x7f0402d7 };
    public static final int[] ID_ARRAY_33 = new int[] { 0x7f040121, 0x7f040124 };
    /**
     * Three entries. 0x7f040391 at position 1 is also the only entry of ID_ARRAY_108.
     */
    public static final int[] ID_ARRAY_34 = new int[] { 0x7f040122, 0x7f040391,
            0x7f0404a4 };
    /**
     * 24 ascending entries. 0x7f04023c to 0x7f040243 form a run of eight at positions 4 to 11.
     */
    public static final int[] ID_ARRAY_35 = new int[] { 0x7f040130, 0x7f040131,
            0x7f040132, 0x7f04019e, 0x7f04023c, 0x7f04023d, 0x7f04023e,
            0x7f04023f, 0x7f040240, 0x7f040241, 0x7f040242, 0x7f040243,
            0x7f04024b, 0x7f04028d, 0x7f0403aa, 0x7f04048a, 0x7f04048c,
            0x7f0404ff, 0x7f0405a8, 0x7f0405aa, 0x7f0405ab, 0x7f0405b2,
            0x7f0405b5, 0x7f0405bb };
    public static final int[] ID_ARRAY_36 = new int[] { 0x7f040313, 0x7f040314 };
    public static final int[] ID_ARRAY_37 = new int[] { 0x010101a5, 0x0101031f,
            0x01010647, 0x7f040064, 0x7f040305 };
    /**
     * Four entries. ID_ARRAY_80 starts with the same two values, 0x01010107 and 0x7f0400d0, so
     * positions 0 and 1 agree across the two arrays while later positions do not.
     */
    public static final int[] ID_ARRAY_38 = new int[] { 0x01010107, 0x7f0400d0,
            0x7f0400da, 0x7f0400db };
    /**
     * 124 ascending entries. Much of its content also appears in ID_ARRAY_40, ID_ARRAY_42 and
     * ID_ARRAY_67, but each of those differs in some values, so positions do not line up between
     * them: for example, 0x010100dc is position 2 here and position 6 in ID_ARRAY_40.
     */
    public static final int[] ID_ARRAY_39 = new int[] { 0x010100c4, 0x010100d0,
            0x010100dc, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8,
            0x010100f9, 0x010100fa, 0x0101011f, 0x01010120, 0x0101013f,
            0x01010140, 0x0101031f, 0x01010320, 0x01010321, 0x01010322,
            0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327,
            0x01010328, 0x010103b5, 0x010103b6, 0x010103fa, 0x01010440,
            0x7f040067, 0x7f04006a, 0x7f0400a2, 0x7f0400a3, 0x7f0400a4,
            0x7f0400f2, 0x7f04018b, 0x7f04018c, 0x7f040202, 0x7f04026b,
            0x7f04026c, 0x7f04026d, 0x7f04026e, 0x7f04026f, 0x7f040270,
            0x7f040271, 0x7f040272, 0x7f040273, 0x7f040274, 0x7f040275,
            0x7f040276, 0x7f040277, 0x7f040279, 0x7f04027a, 0x7f04027b,
            0x7f04027c, 0x7f04027d, 0x7f040295, 0x7f040315, 0x7f040316,
            0x7f040317, 0x7f040318, 0x7f040319, 0x7f04031a, 0x7f04031b,
            0x7f04031c, 0x7f04031d, 0x7f04031e, 0x7f04031f, 0x7f040320,
            0x7f040321, 0x7f040322, 0x7f040323, 0x7f040324, 0x7f040325,
            0x7f040326, 0x7f040327, 0x7f040328, 0x7f040329, 0x7f04032a,
            0x7f04032b, 0x7f04032c, 0x7f04032d, 0x7f04032e, 0x7f04032f,
            0x7f040330, 0x7f040331, 0x7f040332, 0x7f040333, 0x7f040334,
            0x7f040335, 0x7f040336, 0x7f040337, 0x7f040338, 0x7f040339,
            0x7f04033a, 0x7f04033b, 0x7f04033c, 0x7f04033d, 0x7f04033e,
            0x7f04033f, 0x7f040340, 0x7f040341, 0x7f040342, 0x7f040344,
            0x7f040345, 0x7f040346, 0x7f040347, 0x7f040348, 0x7f040349,
            0x7f04034a, 0x7f04034b, 0x7f04034c, 0x7f04034f, 0x7f040354,
            0x7f040401, 0x7f040402, 0x7f040438, 0x7f040442, 0x7f04044a,
            0x7f040466, 0x7f040467, 0x7f040468, 0x7f0405d8, 0x7f0405da,
            0x7f0405dc, 0x7f0405f6 };
    /**
     * 115 ascending entries, positions 0 to 114. 0x7f040315 through 0x7f040342 form one unbroken
     * run, and 0x7f040343 is not in the array, so 0x7f040344 directly follows 0x7f040342.
     */
    public static final int[] ID_ARRAY_40 = new int[] { 0x010100c4, 0x010100d5,
            0x010100d6, 0x010100d7, 0x010100d8, 0x010100d9, 0x010100dc,
            0x010100f4, 0x010100f5, 0x010100f6, 0x010100f7, 0x010100f8,
            0x010100f9, 0x010100fa, 0x0101011f, 0x01010120, 0x0101013f,
            0x01010140, 0x010103b3, 0x010103b4, 0x010103b5, 0x010103b6,
            0x01010440, 0x0101053b, 0x0101053c, 0x7f0400a2, 0x7f0400a3,
            0x7f0400a4, 0x7f0400f2, 0x7f04011a, 0x7f04011b, 0x7f04011c,
            0x7f04011d, 0x7f04011e, 0x7f040188, 0x7f04018b, 0x7f04018c,
            0x7f04026b, 0x7f04026c, 0x7f04026d, 0x7f04026e, 0x7f04026f,
            0x7f040270, 0x7f040271, 0x7f040272, 0x7f040273, 0x7f040274,
            0x7f040275, 0x7f040276, 0x7f040277, 0x7f040279, 0x7f04027a,
            0x7f04027b, 0x7f04027c, 0x7f04027d, 0x7f040295, 0x7f04030d,
            0x7f040315, 0x7f040316, 0x7f040317, 0x7f040318, 0x7f040319,
            0x7f04031a, 0x7f04031b, 0x7f04031c, 0x7f04031d, 0x7f04031e,
            0x7f04031f, 0x7f040320, 0x7f040321, 0x7f040322, 0x7f040323,
            0x7f040324, 0x7f040325, 0x7f040326, 0x7f040327, 0x7f040328,
            0x7f040329, 0x7f04032a, 0x7f04032b, 0x7f04032c, 0x7f04032d,
            0x7f04032e, 0x7f04032f, 0x7f040330, 0x7f040331, 0x7f040332,
            0x7f040333, 0x7f040334, 0x7f040335, 0x7f040336, 0x7f040337,
            0x7f040338, 0x7f040339, 0x7f04033a, 0x7f04033b, 0x7f04033c,
            0x7f04033d, 0x7f04033e, 0x7f04033f, 0x7f040340, 0x7f040341,
            0x7f040342, 0x7f040344, 0x7f040345, 0x7f040346, 0x7f040347,
            0x7f040348, 0x7f040349, 0x7f04034a, 0x7f04034b, 0x7f04034c,
            0x7f04034f, 0x7f040350, 0x7f040354 };
    public static final int[] ID_ARRAY_41 = new int[] { 0x7f04018e, 0x7f040446 };
    /**
     * Close to ID_ARRAY_39 but not equal. It has values that ID_ARRAY_39 lacks, such as
     * 0x010101b5, 0x010101b6, 0x7f040187 and 0x7f0401e6, and it lacks 0x7f040327, so an index that
     * fits ID_ARRAY_39 can land on a different value here.
     */
    public static final int[] ID_ARRAY_42 = new int[] { 0x010100c4, 0x010100d0,
            0x010100dc, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8,
            0x010100f9, 0x010100fa, 0x0101011f, 0x01010120, 0x0101013f,
            0x01010140, 0x010101b5, 0x010101b6, 0x0101031f, 0x01010320,
            0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325,
            0x01010326, 0x01010327, 0x01010328, 0x010103b5, 0x010103b6,
            0x010103fa, 0x01010440, 0x7f040067, 0x7f04006a, 0x7f0400a2,
            0x7f0400a3, 0x7f0400a4, 0x7f0400f2, 0x7f040187, 0x7f04018b,
            0x7f04018c, 0x7f0401e6, 0x7f040202, 0x7f04026b, 0x7f04026c,
            0x7f04026d, 0x7f04026e, 0x7f04026f, 0x7f040270, 0x7f040271,
            0x7f040272, 0x7f040273, 0x7f040274, 0x7f040275, 0x7f040276,
            0x7f040277, 0x7f040279, 0x7f04027a, 0x7f04027b, 0x7f04027c,
            0x7f04027d, 0x7f040295, 0x7f040315, 0x7f040316, 0x7f040317,
            0x7f040318, 0x7f040319, 0x7f04031a, 0x7f04031b, 0x7f04031c,
            0x7f04031d, 0x7f04031e, 0x7f04031f, 0x7f040320, 0x7f040321,
            0x7f040322, 0x7f040323, 0x7f040324, 0x7f040325, 0x7f040326,
            0x7f040328, 0x7f040329, 0x7f04032a, 0x7f04032b, 0x7f04032c,
            0x7f04032d, 0x7f04032e, 0x7f04032f, 0x7f040330, 0x7f040331,
            0x7f040332, 0x7f040333, 0x7f040334, 0x7f040335, 0x7f040336,
            0x7f040337, 0x7f040338, 0x7f040339, 0x7f04033a, 0x7f04033b,
            0x7f04033c, 0x7f04033d, 0x7f04033f, 0x7f040340, 0x7f040341,
            0x7f040342, 0x7f040344, 0x7f040345, 0x7f040346, 0x7f040347,
            0x7f040348, 0x7f040349, 0x7f04034a, 0x7f04034b, 0x7f04034c,
            0x7f04034f, 0x7f040354, 0x7f040401, 0x7f040402, 0x7f040438,
            0x7f040442, 0x7f04044a, 0x7f040468, 0x7f0405da, 0x7f0405dc };
    public static final int[] ID_ARRAY_43 = new int[] { 0x7f040304, 0x7f0404fd };
    /**
     * Seven entries. 0x010100b3 at position 0 equals ID_ARRAY_2's only value, and the six 0x7f04
     * values follow at positions 1 to 6.
     */
    public static final int[] ID_ARRAY_44 = new int[] { 0x010100b3, 0x7f040310,
            0x7f040311, 0x7f040312, 0x7f040343, 0x7f04034d, 0x7f04034e };
    public static final int[] ID_ARRAY_45 = new int[] { 0x7f040075, 0x7f0401be,
            0x7f0401bf, 0x7f0401c0, 0x7f0401c1, 0x7f0401c2, 0x7f0401c3,
            0x7f0401c6, 0x7f0401c7, 0x7f0401c8, 0x7f0403ba };
    public static final int[] ID_ARRAY_46 = new int[] { 0x7f040070, 0x7f040071,
            0x7f04009f, 0x7f040139, 0x7f040207, 0x7f040292, 0x7f0404e1,
            0x7f04058a };
    /**
     * One entry, 0x7f040219, which sits at other positions in other arrays, such as 12 in
     * ID_ARRAY_1, 4 in ID_ARRAY_50 and 9 in ID_ARRAY_75.
     */
    public static final int[] ID_ARRAY_47 = new int[] { 0x7f040219 };
    public static final int[] ID_ARRAY_48 = new int[] { 0x7f04012f, 0x7f040219,
            0x7f040244, 0x7f040245, 0x7f0402a9, 0x7f0404bd, 0x7f0404cb };
    /**
     * Two entries. Position 0 holds the same 0x7f0400a5 that is the only entry of ID_ARRAY_51.
     */
    public static final int[] ID_ARRAY_49 = new int[] { 0x7f0400a5, 0x7f0400a6 };
    /**
     * 17 ascending entries. 0x0101000e at position 0 also opens ID_ARRAY_76, ID_ARRAY_90,
     * ID_ARRAY_119 and ID_ARRAY_133, while in ID_ARRAY_91 it is position 1.
     */
    public static final int[] ID_ARRAY_50 = new int[] { 0x0101000e, 0x7f04008b,
            0x7f04008c, 0x7f0400b4, 0x7f040219, 0x7f04022c, 0x7f040253,
            0x7f040254, 0x7f0402a9, 0x7f0402b8, 0x7f0403a9, 0x7f040462,
            0x7f040481, 0x7f0404aa, 0x7f0404b2, 0x7f0404bd, 0x7f0405e5 };
    public static final int[] ID_ARRAY_51 = new int[] { 0x7f0400a5 };
    public static final int[] ID_ARRAY_52 = new int[] { 0x7f0402f7, 0x7f04035a };
    /**
     * Seven consecutive values, so position i holds 0x7f040282 + i, from i = 0 to i = 6.
     */
    public static final int[] ID_ARRAY_53 = new int[] { 0x7f040282, 0x7f040283,
            0x7f040284, 0x7f040285, 0x7f040286, 0x7f040287, 0x7f040288 };
    /**
     * Ten ascending entries: five 0x0101 values at positions 0 to 4, then five 0x7f04 values at 5
     * to 9.
     */
    public static final int[] ID_ARRAY_54 = new int[] { 0x01010532, 0x01010533,
            0x0101053f, 0x0101056f, 0x01010570, 0x7f04027e, 0x7f040289,
            0x7f04028b, 0x7f04028c, 0x7f0405e2 };
    public static final int[] ID_ARRAY_55 = new int[] { 0x01010109, 0x01010200,
            0x7f04028f };
    /**
     * Three entries. ID_ARRAY_57 is this array without its middle value, 0x010100d0.
     */
    public static final int[] ID_ARRAY_56 = new int[] { 0x01010003, 0x010100d0,
            0x010100d1 };
    /**
     * Two entries. 0x010100d1 is position 1 here but position 2 in ID_ARRAY_56, so index 2 throws
     * on this array.
     */
    public static final int[] ID_ARRAY_57 = new int[] { 0x01010003, 0x010100d1 };
    /**
     * Twelve entries, all with the 0x0101 prefix. 0x01010510 to 0x01010513 sit at positions 8 to
     * 11.
     */
    public static final int[] ID_ARRAY_58 = new int[] { 0x0101019d, 0x0101019e,
            0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201,
            0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };
    public static final int[] ID_ARRAY_59 = new int[] { 0x010101a5, 0x01010514 };
    public static final int[] ID_ARRAY_60 = new int[] { 0x7f040066, 0x7f0400b1,
            0x7f0400c9, 0x7f04019f, 0x7f0401b8, 0x7f0402cb, 0x7f0402cc,
            0x7f0402cd, 0x7f0402cf, 0x7f040423, 0x7f040483, 0x7f040484,
            0x7f040485, 0x7f0405f8 };
    public static final int[] ID_ARRAY_61 = new int[] { 0x7f040372, 0x7f040373,
            0x7f040374, 0x7f040425, 0x7f040427, 0x7f040428, 0x7f04042a,
            0x7f04042c };
    /**
     * 19 entries. 0x0101031f to 0x01010328 form a run of ten at positions 0 to 9, followed by
     * 0x010103fa and 0x01010440.
     */
    public static final int[] ID_ARRAY_62 = new int[] { 0x0101031f, 0x01010320,
            0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325,
            0x01010326, 0x01010327, 0x01010328, 0x010103fa, 0x01010440,
            0x7f0401bd, 0x7f040291, 0x7f040401, 0x7f040403, 0x7f0405d8,
            0x7f0405da, 0x7f0405dc };
    /**
     * 21 entries, identical to ID_ARRAY_65 through position 15. After that, this array holds
     * 0x7f0405fa to 0x7f0405fe, while ID_ARRAY_65 holds 0x7f0405f9 to 0x7f0405fd, so 0x7f0405fa is
     * position 16 here and 17 there.
     */
    public static final int[] ID_ARRAY_63 = new int[] { 0x0101031f, 0x01010322,
            0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327,
            0x01010328, 0x010103fa, 0x01010440, 0x7f0401bd, 0x7f040291,
            0x7f040401, 0x7f040403, 0x7f0405da, 0x7f0405dc, 0x7f0405fa,
            0x7f0405fb, 0x7f0405fc, 0x7f0405fd, 0x7f0405fe };
    public static final int[] ID_ARRAY_64 = new int[] { 0x7f0401bd, 0x7f040202,
            0x7f040291, 0x7f040302, 0x7f040403, 0x7f040438, 0x7f04043c,
            0x7f04043d, 0x7f04043e, 0x7f04043f, 0x7f0404d9, 0x7f0405da };
    /**
     * 21 entries. Position 16 holds 0x7f0405f9, a value that ID_ARRAY_63 lacks, which moves each
     * later value one position higher than in that array.
     */
    public static final int[] ID_ARRAY_65 = new int[] { 0x0101031f, 0x01010322,
            0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327,
            0x01010328, 0x010103fa, 0x01010440, 0x7f0401bd, 0x7f040291,
            0x7f040401, 0x7f040403, 0x7f0405da, 0x7f0405dc, 0x7f0405f9,
            0x7f0405fa, 0x7f0405fb, 0x7f0405fc, 0x7f0405fd };
    public static final int[] ID_ARRAY_66 = new int[] { 0x7f040291, 0x7f040403,
            0x7f040404, 0x7f040405, 0x7f040419, 0x7f04041b, 0x7f04041c,
            0x7f0405de, 0x7f0405df, 0x7f0405e0, 0x7f0405f3, 0x7f0405f4,
            0x7f0405f5 };
    /**
     * 76 entries, so even the largest index constant, 73, fits. 0x7f040315 is position 16, and the
     * run continues to 0x7f040336 at position 49. 0x7f040337 is not in the array, so 0x7f040338 is
     * position 50.
     */
    public static final int[] ID_ARRAY_67 = new int[] { 0x010100c4, 0x010100f4,
            0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa,
            0x010103b5, 0x010103b6, 0x7f0400a2, 0x7f0400a3, 0x7f0400a4,
            0x7f0400f2, 0x7f04018b, 0x7f04018c, 0x7f040295, 0x7f040315,
            0x7f040316, 0x7f040317, 0x7f040318, 0x7f040319, 0x7f04031a,
            0x7f04031b, 0x7f04031c, 0x7f04031d, 0x7f04031e, 0x7f04031f,
            0x7f040320, 0x7f040321, 0x7f040322, 0x7f040323, 0x7f040324,
            0x7f040325, 0x7f040326, 0x7f040327, 0x7f040328, 0x7f040329,
            0x7f04032a, 0x7f04032b, 0x7f04032c, 0x7f04032d, 0x7f04032e,
            0x7f04032f, 0x7f040330, 0x7f040331, 0x7f040332, 0x7f040333,
            0x7f040334, 0x7f040335, 0x7f040336, 0x7f040338, 0x7f040339,
            0x7f04033a, 0x7f04033b, 0x7f04033c, 0x7f04033d, 0x7f04033e,
            0x7f04033f, 0x7f040340, 0x7f040341, 0x7f040342, 0x7f040344,
            0x7f040345, 0x7f040346, 0x7f040347, 0x7f040348, 0x7f040349,
            0x7f04034a, 0x7f04034b, 0x7f04034c, 0x7f04034f, 0x7f040354,
            0x7f0403a8, 0x7f0403ae, 0x7f0403bc, 0x7f0403c1 };
    /**
     * Nine entries: five 0x0101 values at positions 0 to 4, then four 0x7f04 values at 5 to 8.
     */
    public static final int[] ID_ARRAY_68 = new int[] { 0x010100af, 0x010100c4,
            0x01010126, 0x01010127, 0x01010128, 0x7f0401f6, 0x7f0401fb,
            0x7f0403b5, 0x7f0404bb };
    public static final int[] ID_ARRAY_69 = new int[] { 0x010100b3, 0x010100f4,
            0x010100f5, 0x01010181 };
    public static final int[] ID_ARRAY_70 = new int[] { 0x7f0402d0, 0x7f0402d5,
            0x7f0405d4 };
    public static final int[] ID_ARRAY_71 = new int[] { 0x010102ac, 0x010102ad };
    /**
     * Five entries. 0x7f040084 to 0x7f040087 are consecutive at positions 0 to 3, and 0x7f04008b
     * follows at 4.
     */
    public static final int[] ID_ARRAY_72 = new int[] { 0x7f040084, 0x7f040085,
            0x7f040086, 0x7f040087, 0x7f04008b };
    /**
     * Six consecutive values, so position i holds 0x7f040375 + i, up to 0x7f04037a at i = 5.
     */
    public static final int[] ID_ARRAY_73 = new int[] { 0x7f040375, 0x7f040376,
            0x7f040377, 0x7f040378, 0x7f040379, 0x7f04037a };
    public static final int[] ID_ARRAY_74 = new int[] { 0x01010220, 0x0101048c,
            0x7f04020f, 0x7f0404d0, 0x7f0404d1, 0x7f0404d2, 0x7f0404d3 };
    /**
     * 22 ascending entries. 0x7f040219 is position 9 here, one more example of the same value
     * holding a different position in each array.
     */
    public static final int[] ID_ARRAY_75 = new int[] { 0x010100d4, 0x010101b7,
            0x010101b8, 0x010101b9, 0x010101ba, 0x010101e5, 0x7f04008b,
            0x7f04008c, 0x7f0401aa, 0x7f040219, 0x7f0402b9, 0x7f0402bb,
            0x7f0402bc, 0x7f0402bd, 0x7f0402c0, 0x7f0402c1, 0x7f040481,
            0x7f0404aa, 0x7f0404b2, 0x7f040500, 0x7f040501, 0x7f0405ba };
    public static final int[] ID_ARRAY_76 = new int[] { 0x0101000e, 0x7f0400f8,
            0x7f0404a3, 0x7f0404d7 };
    public static final int[] ID_ARRAY_77 = new int[] { 0x0101020d, 0x7f04008b,
            0x7f0401c9, 0x7f0401ca, 0x7f0401cb, 0x7f0401cc, 0x7f040414,
            0x7f04046e, 0x7f04060a, 0x7f04060b, 0x7f04060c };
    public static final int[] ID_ARRAY_78 = new int[] { 0x010101b7, 0x010101b8,
            0x010101b9, 0x010101ba, 0x7f0402e4, 0x7f0402f0, 0x7f0402f1,
            0x7f0402f8, 0x7f0402f9, 0x7f0402fe };
    public static final int[] ID_ARRAY_79 = new int[] { 0x010101e5, 0x7f0400e1,
            0x7f0400fa, 0x7f0400fc, 0x7f0400fd, 0x7f0400fe, 0x7f0400ff,
            0x7f040481, 0x7f0404aa, 0x7f0404b2, 0x7f0404f7, 0x7f040500,
            0x7f040501 };
    public static final int[] ID_ARRAY_80 = new int[] { 0x01010107, 0x7f0400d0,
            0x7f0400d2, 0x7f0400d4, 0x7f0400d5, 0x7f0400da, 0x7f0400f1,
            0x7f040101, 0x7f04022f, 0x7f040236, 0x7f0405e7 };
    public static final int[] ID_ARRAY_81 = new int[] { 0x7f0404f8, 0x7f0404f9 };
    public static final int[] ID_ARRAY_82 = new int[] { 0x7f0401f7, 0x7f0401f9,
            0x7f0401fa, 0x7f0401fc, 0x7f04030b };
    /**
     * Two entries, both also in ID_ARRAY_80, where 0x7f0400da is position 5 and 0x7f0405e7 is
     * position 10. ID_ARRAY_128 holds 0x7f0405e7 alone.
     */
    public static final int[] ID_ARRAY_83 = new int[] { 0x7f0400da, 0x7f0405e7 };
    /**
     * Two entries, 0x7f0404aa and 0x7f0404b2, which also appear next to each other in larger
     * arrays such as ID_ARRAY_30 and ID_ARRAY_133.
     */
    public static final int[] ID_ARRAY_84 = new int[] { 0x7f0404aa, 0x7f0404b2 };
    public static final int[] ID_ARRAY_85 = new int[] { 0x7f04058e, 0x7f04058f,
            0x7f040590, 0x7f040591, 0x7f0405cf, 0x7f0405d0, 0x7f0405d1 };
    /**
     * Three entries. Only position 0 differs from ID_ARRAY_87 (0x010104b6 here, 0x01010034 there),
     * so positions 1 and 2 read the same values in both arrays.
     */
    public static final int[] ID_ARRAY_86 = new int[] { 0x010104b6, 0x0101057f,
            0x7f040359 };
    public static final int[] ID_ARRAY_87 = new int[] { 0x01010034, 0x0101057f,
            0x7f040359 };
    public static final int[] ID_ARRAY_88 = new int[] { 0x7f04008b, 0x7f040123,
            0x7f040303 };
    public static final int[] ID_ARRAY_89 = new int[] { 0x7f04036d, 0x7f04036f,
            0x7f04040d, 0x7f04050a, 0x7f0405a9 };
    public static final int[] ID_ARRAY_90 = new int[] { 0x0101000e, 0x010100d0,
            0x01010194, 0x010101de, 0x010101df, 0x010101e0 };
    /**
     * 23 ascending entries: thirteen 0x0101 values at positions 0 to 12, then ten 0x7f04 values at
     * 13 to 22.
     */
    public static final int[] ID_ARRAY_91 = new int[] { 0x01010002, 0x0101000e,
            0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df,
            0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
            0x0101026f, 0x7f04000f, 0x7f040023, 0x7f040025, 0x7f040065,
            0x7f04018f, 0x7f0402c0, 0x7f0402c1, 0x7f040417, 0x7f0404b9,
            0x7f0405c2 };
    public static final int[] ID_ARRAY_92 = new int[] { 0x010100ae, 0x0101012c,
            0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131,
            0x7f040461, 0x7f040502 };
    /**
     * Six consecutive values, so position i holds 0x7f0403c4 + i, up to 0x7f0403c9 at i = 5.
     */
    public static final int[] ID_ARRAY_93 = new int[] { 0x7f0403c4, 0x7f0403c5,
            0x7f0403c6, 0x7f0403c7, 0x7f0403c8, 0x7f0403c9 };
    public static final int[] ID_ARRAY_94 = new int[] { 0x7f040067, 0x7f04006a,
            0x7f040202, 0x7f040400, 0x7f040402, 0x7f040438, 0x7f040466,
            0x7f040467, 0x7f040468, 0x7f0405da };
    public static final int[] ID_ARRAY_95 = new int[] { 0x7f04041a, 0x7f04041d };
    public static final int[] ID_ARRAY_96 = new int[] { 0x7f04006e, 0x7f0401ba,
            0x7f04030d, 0x7f0403d9, 0x7f040401, 0x7f0404be };
    public static final int[] ID_ARRAY_97 = new int[] { 0x7f0401d9, 0x7f04030e };
    /**
     * Three consecutive values, 0x7f040544 to 0x7f040546, at positions 0 to 2.
     */
    public static final int[] ID_ARRAY_98 = new int[] { 0x7f040544, 0x7f040545,
            0x7f040546 };
    public static final int[] ID_ARRAY_99 = new int[] { 0x01010155, 0x01010159,
            0x010101a5, 0x7f040371, 0x7f0404aa };
    public static final int[] ID_ARRAY_100 = new int[] { 0x7f040026, 0x7f04008b,
            0x7f040219, 0x7f0402e2, 0x7f0402e3, 0x7f0402e8, 0x7f0402e9,
            0x7f0402ed, 0x7f0402ee, 0x7f0402ef, 0x7f0402fb, 0x7f0402fc,
            0x7f0402fd, 0x7f0402fe, 0x7f040308, 0x7f0403b7 };
    public static final int[] ID_ARRAY_101 = new int[] { 0x7f0402a2, 0x7f0402eb,
            0x7f0403b9, 0x7f040425, 0x7f04042a, 0x7f04042c, 0x7f0404aa,
            0x7f0404b2 };
    /**
     * 36 ascending entries, positions 0 to 35: four 0x0101 values first, then 32 0x7f04 values.
     */
    public static final int[] ID_ARRAY_102 = new int[] { 0x010100b3, 0x010100d4,
            0x010100dd, 0x0101011f, 0x7f0400b7, 0x7f0401f9, 0x7f0401fa,
            0x7f04020d, 0x7f040219, 0x7f0402a2, 0x7f0402e3, 0x7f0402e5,
            0x7f0402e7, 0x7f0402e8, 0x7f0402e9, 0x7f0402ea, 0x7f0402ef,
            0x7f0402f0, 0x7f0402f1, 0x7f0402f2, 0x7f0402f3, 0x7f0402f4,
            0x7f0402f5, 0x7f0402f6, 0x7f0402fa, 0x7f0402fc, 0x7f0402fe,
            0x7f0402ff, 0x7f0403b7, 0x7f0404aa, 0x7f0404b2, 0x7f040503,
            0x7f040504, 0x7f040505, 0x7f040506, 0x7f0405c3 };
    public static final int[] ID_ARRAY_103 = new int[] { 0x7f040120, 0x7f040543 };
    public static final int[] ID_ARRAY_104 = new int[] { 0x7f040077, 0x7f0401ff,
            0x7f040200, 0x7f040201, 0x7f040358, 0x7f0403a4, 0x7f0403ad,
            0x7f040406, 0x7f040412, 0x7f04041f, 0x7f040482, 0x7f0404e5,
            0x7f0404e6, 0x7f0404e7, 0x7f0404e8, 0x7f0404e9, 0x7f0405c6,
            0x7f0405c7, 0x7f0405c8 };
    public static final int[] ID_ARRAY_105 = new int[] { 0x01010176, 0x010102c9,
            0x7f040422 };
    public static final int[] ID_ARRAY_106 = new int[] { 0x7f0404f4 };
    public static final int[] ID_ARRAY_107 = new int[] { 0x010100dc, 0x0101031f,
            0x7f040337, 0x7f040401, 0x7f0405f6 };
    /**
     * One entry, 0x7f040391, which is position 1 in ID_ARRAY_34, so index 1 suits only that array.
     */
    public static final int[] ID_ARRAY_108 = new int[] { 0x7f040391 };
    public static final int[] ID_ARRAY_109 = new int[] { 0x7f0403be, 0x7f0405ed };
    public static final int[] ID_ARRAY_110 = new int[] { 0x7f040424, 0x7f04042b };
    public static final int[] ID_ARRAY_111 = new int[] { 0x010100c4, 0x010100eb,
            0x010100f1, 0x7f040255, 0x7f040256, 0x7f040257, 0x7f040258,
            0x7f040259, 0x7f04030f, 0x7f04047f, 0x7f0404e0, 0x7f0404eb };
    public static final int[] ID_ARRAY_112 = new int[] { 0x7f0402dc };
    public static final int[] ID_ARRAY_113 = new int[] { 0x7f0400ac };
    public static final int[] ID_ARRAY_114 = new int[] { 0x01010034, 0x0101014f,
            0x01010150, 0x7f04008b, 0x7f0401dd, 0x7f0401df, 0x7f040219,
            0x7f04028e, 0x7f0402aa, 0x7f04040d, 0x7f040500, 0x7f040501,
            0x7f0405a6 };
    /**
     * 29 ascending entries: seven 0x0101 values at positions 0 to 6, then 22 0x7f04 values at 7 to
     * 28.
     */
    public static final int[] ID_ARRAY_115 = new int[] { 0x01010034, 0x010100da,
            0x0101011f, 0x0101014f, 0x01010150, 0x01010220, 0x01010264,
            0x7f040068, 0x7f040069, 0x7f040079, 0x7f040081, 0x7f04008b,
            0x7f040125, 0x7f040185, 0x7f0401de, 0x7f040294, 0x7f0402a2,
            0x7f0402aa, 0x7f0402c5, 0x7f04030c, 0x7f040469, 0x7f04046a,
            0x7f040493, 0x7f040494, 0x7f040496, 0x7f040507, 0x7f040511,
            0x7f0405e6, 0x7f0405f7 };
    public static final int[] ID_ARRAY_116 = new int[] { 0x7f0401a5, 0x7f0401a6,
            0x7f0401a7, 0x7f0401a8, 0x7f0401a9, 0x7f0401ab, 0x7f0401ac,
            0x7f0401ad, 0x7f0401ae, 0x7f0401af };
    /**
     * Eleven entries. 0x7f040196 to 0x7f04019c are consecutive at positions 0 to 6. ID_ARRAY_27
     * holds five of these seven values but lacks 0x7f040198 and 0x7f04019b, so their positions
     * there differ.
     */
    public static final int[] ID_ARRAY_117 = new int[] { 0x7f040196, 0x7f040197,
            0x7f040198, 0x7f040199, 0x7f04019a, 0x7f04019b, 0x7f04019c,
            0x7f0404aa, 0x7f0404b2, 0x7f040500, 0x7f040501 };
    public static final int[] ID_ARRAY_118 = new int[] { 0x0101011f, 0x01010120,
            0x01010440, 0x7f04008b, 0x7f0400a7, 0x7f0401a3, 0x7f0404aa,
            0x7f0404b2 };
    /**
     * 30 entries, positions 0 to 29: five 0x0101 values, then 25 0x7f04 values.
     */
    public static final int[] ID_ARRAY_119 = new int[] { 0x0101000e, 0x01010024,
            0x01010146, 0x010102de, 0x010102df, 0x7f040296, 0x7f040297,
            0x7f040306, 0x7f040307, 0x7f0403c0, 0x7f04058b, 0x7f04058c,
            0x7f04058d, 0x7f040592, 0x7f040593, 0x7f040594, 0x7f040598,
            0x7f040599, 0x7f04059a, 0x7f04059b, 0x7f04059c, 0x7f0405a0,
            0x7f0405a1, 0x7f0405a2, 0x7f0405cb, 0x7f0405cc, 0x7f0405cd,
            0x7f0405d2, 0x7f0405d3, 0x7f0405d4 };
    public static final int[] ID_ARRAY_120 = new int[] { 0x7f0404db, 0x7f0404dc,
            0x7f0404dd };
    public static final int[] ID_ARRAY_121 = new int[] { 0x0101011f, 0x7f040024,
            0x7f04006b, 0x7f040088, 0x7f04008b, 0x7f04008c, 0x7f040219,
            0x7f0403a5, 0x7f0404aa, 0x7f0404b2 };
    public static final int[] ID_ARRAY_122 = new int[] { 0x010100b2, 0x01010176,
            0x0101017b, 0x01010262, 0x7f04044d };
    public static final int[] ID_ARRAY_123 = new int[] { 0x010100d0, 0x7f04018d };
    /**
     * The same six values, in the same order, as ID_ARRAY_8, held in a separate array object.
     */
    public static final int[] ID_ARRAY_124 = new int[] { 0x0101011c, 0x01010194,
            0x01010195, 0x01010196, 0x0101030c, 0x0101030d };
    /**
     * One entry, 0x01010199, also found in ID_ARRAY_9 and ID_ARRAY_10.
     */
    public static final int[] ID_ARRAY_125 = new int[] { 0x01010199 };
    public static final int[] ID_ARRAY_126 = new int[] { 0x7f0401e0 };
    public static final int[] ID_ARRAY_127 = new int[] { 0x01010124, 0x01010125,
            0x01010142, 0x7f0404c0, 0x7f0404e4, 0x7f040517, 0x7f040518,
            0x7f04051c, 0x7f040595, 0x7f040596, 0x7f040597, 0x7f0405ca,
            0x7f0405d6, 0x7f0405d7 };
    public static final int[] ID_ARRAY_128 = new int[] { 0x7f0405e7 };
    public static final int[] ID_ARRAY_129 = new int[] { 0x01010002, 0x010100f2,
            0x0101014f };
    /**
     * 27 ascending entries, positions 0 to 26, all with the 0x7f04 prefix.
     */
    public static final int[] ID_ARRAY_130 = new int[] { 0x7f04051f, 0x7f040521,
            0x7f040523, 0x7f040524, 0x7f040525, 0x7f040526, 0x7f040527,
            0x7f040528, 0x7f040529, 0x7f04052a, 0x7f04052b, 0x7f04052c,
            0x7f04052f, 0x7f040530, 0x7f040531, 0x7f040532, 0x7f040533,
            0x7f040534, 0x7f040535, 0x7f040536, 0x7f040537, 0x7f040538,
            0x7f04053c, 0x7f04053d, 0x7f04053f, 0x7f040541, 0x7f040542 };
    /**
     * 16 ascending entries: twelve 0x0101 values at positions 0 to 11, then four 0x7f04 values at
     * 12 to 15.
     */
    public static final int[] ID_ARRAY_131 = new int[] { 0x01010095, 0x01010096,
            0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161,
            0x01010162, 0x01010163, 0x01010164, 0x010103ac, 0x01010585,
            0x7f04027f, 0x7f04028b, 0x7f040548, 0x7f04057f };
    public static final int[] ID_ARRAY_132 = new int[] { 0x7f04057a };
    /**
     * 74 entries, so 73, the largest index constant (held by ID_228), is exactly its last valid
     * position, and no ID_ value falls outside it.
     */
    public static final int[] ID_ARRAY_133 = new int[] { 0x0101000e, 0x0101009a,
            0x0101011f, 0x0101013f, 0x01010150, 0x01010157, 0x0101015a,
            0x7f0400be, 0x7f0400bf, 0x7f0400c0, 0x7f0400c1, 0x7f0400c2,
            0x7f0400c3, 0x7f0400c4, 0x7f0400c5, 0x7f0400c6, 0x7f0400c7,
            0x7f0400c8, 0x7f0401b2, 0x7f0401b3, 0x7f0401b4, 0x7f0401b5,
            0x7f0401b6, 0x7f0401b7, 0x7f0401bb, 0x7f0401bc, 0x7f040222,
            0x7f040223, 0x7f040224, 0x7f040225, 0x7f040226, 0x7f040227,
            0x7f040228, 0x7f040229, 0x7f040230, 0x7f040231, 0x7f040232,
            0x7f040233, 0x7f040234, 0x7f040235, 0x7f040237, 0x7f040238,
            0x7f04023b, 0x7f0402a4, 0x7f0402a5, 0x7f0402a6, 0x7f0402a7,
            0x7f0402af, 0x7f0402b0, 0x7f0402b1, 0x7f0402b2, 0x7f040432,
            0x7f040433, 0x7f040434, 0x7f040435, 0x7f040436, 0x7f040443,
            0x7f040444, 0x7f040445, 0x7f04045e, 0x7f04045f, 0x7f040460,
            0x7f0404aa, 0x7f0404b2, 0x7f0404ed, 0x7f0404ee, 0x7f0404ef,
            0x7f0404f0, 0x7f0404f1, 0x7f0404f2, 0x7f0404f3, 0x7f04050e,
            0x7f04050f, 0x7f040510 };
    public static final int[] ID_ARRAY_134 = new int[] { 0x01010034, 0x7f04022a,
            0x7f04022b };
    /**
     * 30 ascending entries. 0x7f040190 to 0x7f040195 sit at positions 5 to 10 here but at 3 to 8
     * in ID_ARRAY_1.
     */
    public static final int[] ID_ARRAY_135 = new int[] { 0x010100af, 0x01010140,
            0x7f0400d1, 0x7f04012d, 0x7f04012e, 0x7f040190, 0x7f040191,
            0x7f040192, 0x7f040193, 0x7f040194, 0x7f040195, 0x7f04036c,
            0x7f04036e, 0x7f0403a6, 0x7f0403b7, 0x7f04040b, 0x7f04040c,
            0x7f04044d, 0x7f040509, 0x7f04050b, 0x7f04050c, 0x7f0405a8,
            0x7f0405ac, 0x7f0405ad, 0x7f0405ae, 0x7f0405af, 0x7f0405b0,
            0x7f0405b1, 0x7f0405b3, 0x7f0405b4 };
    public static final int[] ID_ARRAY_136 = new int[] { 0x01010034, 0x01010098,
            0x010100d5, 0x010100f6, 0x0101013f, 0x01010140, 0x0101014f,
            0x7f04008b, 0x7f0404bc };
    /**
     * Twelve entries. 0x01010320 to 0x01010328 form a run of nine at positions 0 to 8.
     */
    public static final int[] ID_ARRAY_137 = new int[] { 0x01010320, 0x01010321,
            0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326,
            0x01010327, 0x01010328, 0x010103fa, 0x01010440, 0x7f0405d8 };
    public static final int[] ID_ARRAY_138 = new int[] { 0x010100d0, 0x7f04007f,
            0x7f040189, 0x7f04018a, 0x7f040213, 0x7f04030e, 0x7f0403fe,
            0x7f040438, 0x7f0404ec, 0x7f0405d9, 0x7f0405db };
    public static final int[] ID_ARRAY_139 = new int[] { 0x7f04018d, 0x7f040478,
            0x7f040479, 0x7f04047a, 0x7f04047b };
    public static final int[] ID_ARRAY_140 = new int[] { 0x01010000, 0x010100da,
            0x7f040426, 0x7f040429, 0x7f040589 };
    public static final int[] ID_ARRAY_141 = new int[] { 0x010100d4, 0x7f04008b,
            0x7f04008c };
    /**
     * One entry, 0x010100c4. It is position 0 in ID_ARRAY_39, ID_ARRAY_40, ID_ARRAY_42,
     * ID_ARRAY_67 and ID_ARRAY_111, and position 1 in ID_ARRAY_68.
     */
    public static final int[] ID_ARRAY_142 = new int[] { 0x010100c4 };
    /**
     * Three ascending entries, positions 0 to 2. 0x010100f2 and 0x010100f3 are consecutive, after
     * 0x010100d0.
     */
    public static final int[] ID_ARRAY_143 = new int[] { 0x010100d0, 0x010100f2,
            0x010100f3 };

}
