/*
 * Declares values and no behaviour. It holds a block of small int constants, all between 0 and 71,
 * under an attribute-indices heading, and then a block of int arrays under an attribute-id-sets
 * heading. No method runs and no field reads another, so there is no call order or data flow
 * between members; other code reads these fields by name. An index constant is a position, and the
 * arrays are sequences that such a position would select from. No field here records which index
 * goes with which array, so that pairing has to come from the code that reads them.
 */
package app.resources;

/**
 * The class declares only static fields, so it is never needed as an object. Making it abstract
 * blocks a plain new ResourceIds(), but the implicit constructor is public because the class is,
 * so a subclass can still be declared and instantiated.
 */
public abstract class ResourceIds {

    // Attribute indices
    public static final int RES_A0 = 17;
    /**
     * Each RES_ field is a static final int set from a literal, which makes it a constant
     * variable. javac copies the number into every class that uses the field instead of reading it
     * at run time. After a value changes here, callers that were already compiled keep the old
     * number until they are recompiled. Reading one of these fields also does not trigger
     * initialisation of ResourceIds.
     */
    public static final int RES_A1 = 41;
    public static final int RES_A3 = 6;
    public static final int RES_A5 = 22;
    public static final int RES_A6 = 4;
    public static final int RES_A7 = 8;
    public static final int RES_A8 = 44;
    public static final int RES_B0 = 18;
    public static final int RES_B3 = 7;
    public static final int RES_B5 = 23;
    public static final int RES_B6 = 5;
    public static final int RES_B7 = 9;
    public static final int RES_B8 = 45;
    public static final int RES_C0 = 19;
    public static final int RES_C3 = 8;
    public static final int RES_C5 = 24;
    public static final int RES_C6 = 6;
    public static final int RES_C7 = 10;
    public static final int RES_C8 = 46;
    public static final int RES_D0 = 20;
    public static final int RES_D3 = 9;
    public static final int RES_D5 = 25;
    public static final int RES_D6 = 7;
    public static final int RES_D7 = 12;
    public static final int RES_D8 = 47;
    public static final int RES_E0 = 21;
    /**
     * Many index constants share a value. RES_E1 and RES_E2 here both hold 0, and so do RES_G,
     * RES_F3, RES_H1 and others. A shared number cannot show afterwards which name produced it.
     * Two such constants used as labels in one switch are rejected by the compiler as duplicate
     * case labels.
     */
    public static final int RES_E1 = 0;
    public static final int RES_E2 = 0;
    public static final int RES_E5 = 26;
    public static final int RES_E6 = 8;
    public static final int RES_E7 = 14;
    public static final int RES_E8 = 48;
    public static final int RES_F0 = 23;
    public static final int RES_F1 = 1;
    public static final int RES_F2 = 1;
    public static final int RES_F3 = 0;
    public static final int RES_F5 = 27;
    public static final int RES_F6 = 9;
    public static final int RES_F8 = 49;
    /**
     * The one-letter upper-case names from RES_G to RES_Z rise by one: G is 0, H is 1, and so on
     * up to Z at 19. Each value is therefore its letter's distance from G, and no value repeats
     * within this run, unlike the file as a whole.
     */
    public static final int RES_G = 0;
    public static final int RES_G2 = 2;
    public static final int RES_G3 = 1;
    public static final int RES_G5 = 30;
    public static final int RES_G7 = 0;
    public static final int RES_G8 = 50;
    public static final int RES_H = 1;
    public static final int RES_H1 = 0;
    public static final int RES_H2 = 3;
    public static final int RES_H3 = 2;
    public static final int RES_H5 = 31;
    public static final int RES_H8 = 51;
    public static final int RES_I = 2;
    public static final int RES_I1 = 1;
    public static final int RES_I2 = 4;
    public static final int RES_I3 = 3;
    public static final int RES_I4 = 0;
    public static final int RES_I5 = 32;
    public static final int RES_I7 = 0;
    public static final int RES_I8 = 52;
    public static final int RES_J = 3;
    public static final int RES_J0 = 3;
    public static final int RES_J1 = 2;
    public static final int RES_J2 = 5;
    public static final int RES_J3 = 4;
    public static final int RES_J4 = 1;
    public static final int RES_J5 = 33;
    public static final int RES_J7 = 1;
    public static final int RES_J8 = 53;
    public static final int RES_K = 4;
    public static final int RES_K3 = 5;
    public static final int RES_K4 = 2;
    public static final int RES_K5 = 34;
    public static final int RES_K7 = 2;
    public static final int RES_K8 = 54;
    public static final int RES_L = 5;
    public static final int RES_L2 = 0;
    public static final int RES_L3 = 6;
    public static final int RES_L4 = 3;
    public static final int RES_L7 = 3;
    public static final int RES_L8 = 55;
    public static final int RES_M = 6;
    public static final int RES_M0 = 0;
    public static final int RES_M2 = 1;
    public static final int RES_M3 = 7;
    public static final int RES_M4 = 4;
    public static final int RES_M7 = 4;
    public static final int RES_M8 = 56;
    public static final int RES_N = 7;
    public static final int RES_N0 = 1;
    public static final int RES_N2 = 2;
    public static final int RES_N3 = 11;
    public static final int RES_N6 = 0;
    public static final int RES_N7 = 5;
    public static final int RES_N8 = 57;
    public static final int RES_O = 8;
    public static final int RES_O0 = 2;
    public static final int RES_O2 = 3;
    public static final int RES_O3 = 12;
    public static final int RES_O4 = 0;
    public static final int RES_O7 = 6;
    public static final int RES_O8 = 58;
    public static final int RES_P = 9;
    public static final int RES_P0 = 3;
    public static final int RES_P2 = 4;
    public static final int RES_P4 = 1;
    public static final int RES_P7 = 7;
    public static final int RES_P8 = 59;
    public static final int RES_Q = 10;
    public static final int RES_Q0 = 4;
    public static final int RES_Q2 = 5;
    public static final int RES_Q3 = 0;
    public static final int RES_Q4 = 2;
    public static final int RES_Q6 = 0;
    public static final int RES_Q7 = 8;
    /**
     * In the upper-case run of names ending in 8, RES_P8 is 59 and RES_Q8 jumps to 62. From Q8
     * onward the values again rise by one, ending at 71 with RES_Z8. No constant in the file holds
     * 60 or 61, so a range taken from RES_P8 to RES_Q8 covers four positions, not two.
     */
    public static final int RES_Q8 = 62;
    public static final int RES_R = 11;
    public static final int RES_R0 = 5;
    public static final int RES_R2 = 6;
    public static final int RES_R3 = 1;
    public static final int RES_R4 = 3;
    public static final int RES_R5 = 0;
    public static final int RES_R6 = 1;
    public static final int RES_R7 = 9;
    public static final int RES_R8 = 63;
    public static final int RES_S = 12;
    public static final int RES_S0 = 6;
    public static final int RES_S2 = 7;
    public static final int RES_S3 = 2;
    public static final int RES_S4 = 4;
    public static final int RES_S6 = 2;
    public static final int RES_S7 = 10;
    public static final int RES_S8 = 64;
    public static final int RES_T = 13;
    public static final int RES_T0 = 7;
    public static final int RES_T2 = 8;
    public static final int RES_T3 = 3;
    public static final int RES_T4 = 5;
    public static final int RES_T6 = 3;
    public static final int RES_T7 = 11;
    public static final int RES_T8 = 65;
    public static final int RES_U = 14;
    public static final int RES_U0 = 8;
    public static final int RES_U2 = 9;
    public static final int RES_U3 = 4;
    public static final int RES_U4 = 6;
    public static final int RES_U6 = 4;
    public static final int RES_U7 = 12;
    public static final int RES_U8 = 66;
    public static final int RES_V = 15;
    public static final int RES_V0 = 9;
    public static final int RES_V2 = 10;
    public static final int RES_V3 = 6;
    public static final int RES_V4 = 7;
    public static final int RES_V6 = 5;
    public static final int RES_V7 = 13;
    public static final int RES_V8 = 67;
    public static final int RES_W = 16;
    public static final int RES_W0 = 10;
    public static final int RES_W2 = 11;
    public static final int RES_W3 = 7;
    public static final int RES_W4 = 8;
    public static final int RES_W5 = 0;
    public static final int RES_W6 = 6;
    public static final int RES_W7 = 14;
    public static final int RES_W8 = 68;
    public static final int RES_X = 17;
    public static final int RES_X0 = 11;
    public static final int RES_X2 = 12;
    public static final int RES_X3 = 8;
    public static final int RES_X4 = 9;
    public static final int RES_X6 = 7;
    public static final int RES_X7 = 15;
    public static final int RES_X8 = 69;
    public static final int RES_Y = 18;
    public static final int RES_Y0 = 12;
    public static final int RES_Y2 = 13;
    public static final int RES_Y3 = 9;
    public static final int RES_Y4 = 10;
    public static final int RES_Y5 = 0;
    public static final int RES_Y6 = 8;
    public static final int RES_Y7 = 16;
    public static final int RES_Y8 = 70;
    public static final int RES_Z = 19;
    public static final int RES_Z0 = 13;
    public static final int RES_Z1 = 0;
    public static final int RES_Z2 = 14;
    public static final int RES_Z3 = 10;
    public static final int RES_Z4 = 11;
    public static final int RES_Z6 = 9;
    public static final int RES_Z7 = 17;
    /**
     * At 71, RES_Z8 is the largest index in the file. An index reads an element only when the
     * array is longer than the index, so this one needs an array of at least 72 entries. Used
     * against a shorter array, such as the 29-entry IDS_a, the read throws
     * ArrayIndexOutOfBoundsException instead of returning a value.
     */
    public static final int RES_Z8 = 71;
    public static final int RES_a0 = 20;
    public static final int RES_a1 = 14;
    public static final int RES_a2 = 1;
    public static final int RES_a3 = 15;
    public static final int RES_a5 = 12;
    public static final int RES_a7 = 10;
    /**
     * The lower-case names ending in 8 rise by one from RES_a8 at 18 to RES_z8 at 43. The
     * upper-case run continues straight on, with RES_A8 at 44 up to RES_P8 at 59, so the two cases
     * together form one unbroken sequence of 42 values.
     */
    public static final int RES_a8 = 18;
    public static final int RES_b0 = 21;
    public static final int RES_b1 = 15;
    public static final int RES_b3 = 16;
    public static final int RES_b5 = 13;
    public static final int RES_b7 = 11;
    public static final int RES_b8 = 19;
    public static final int RES_b9 = 0;
    /**
     * The names ending in 1 from RES_a1 to RES_x1 run from 14 to 37 with no gaps. RES_y1 then
     * holds 39 and RES_z1 holds 40, so that run skips 38, and RES_A1 at 41 continues it. RES_E1,
     * RES_F1 and RES_H1 to RES_J1 restart at 0 and do not belong to this run.
     */
    public static final int RES_c1 = 16;
    public static final int RES_c3 = 19;
    public static final int RES_c6 = 0;
    public static final int RES_c7 = 12;
    public static final int RES_c8 = 20;
    public static final int RES_c9 = 1;
    public static final int RES_d1 = 17;
    public static final int RES_d2 = 0;
    public static final int RES_d3 = 20;
    public static final int RES_d4 = 0;
    public static final int RES_d6 = 1;
    public static final int RES_d7 = 13;
    public static final int RES_d8 = 21;
    public static final int RES_d9 = 2;
    public static final int RES_e1 = 18;
    public static final int RES_e3 = 21;
    public static final int RES_e4 = 1;
    public static final int RES_e5 = 0;
    public static final int RES_e6 = 2;
    public static final int RES_e7 = 14;
    public static final int RES_e8 = 22;
    public static final int RES_f0 = 0;
    public static final int RES_f1 = 19;
    public static final int RES_f5 = 1;
    public static final int RES_f6 = 3;
    public static final int RES_f7 = 15;
    public static final int RES_f8 = 23;
    public static final int RES_g0 = 1;
    public static final int RES_g1 = 20;
    public static final int RES_g3 = 0;
    public static final int RES_g4 = 0;
    public static final int RES_g5 = 2;
    public static final int RES_g6 = 4;
    public static final int RES_g7 = 16;
    public static final int RES_g8 = 24;
    public static final int RES_h0 = 2;
    public static final int RES_h1 = 21;
    public static final int RES_h3 = 1;
    public static final int RES_h4 = 1;
    public static final int RES_h5 = 3;
    public static final int RES_h6 = 5;
    public static final int RES_h7 = 17;
    public static final int RES_h8 = 25;
    public static final int RES_i1 = 22;
    public static final int RES_i2 = 0;
    public static final int RES_i3 = 2;
    public static final int RES_i5 = 4;
    public static final int RES_i6 = 6;
    public static final int RES_i7 = 18;
    public static final int RES_i8 = 26;
    /**
     * From RES_j0 to RES_z0 the values rise by one from 0 to 16, and RES_A0 to RES_E0 continue
     * with 17 to 21. RES_F0 then holds 23, so that run skips 22. Meanwhile RES_a0 and RES_b0
     * repeat 20 and 21, and RES_f0 to RES_h0 repeat 0 to 2.
     */
    public static final int RES_j0 = 0;
    public static final int RES_j1 = 23;
    public static final int RES_j2 = 1;
    public static final int RES_j3 = 3;
    public static final int RES_j5 = 5;
    public static final int RES_j6 = 7;
    public static final int RES_j7 = 19;
    public static final int RES_j8 = 27;
    public static final int RES_k0 = 1;
    public static final int RES_k1 = 24;
    public static final int RES_k2 = 2;
    public static final int RES_k4 = 0;
    public static final int RES_k5 = 6;
    public static final int RES_k6 = 8;
    public static final int RES_k7 = 20;
    public static final int RES_k8 = 28;
    /**
     * The one-letter lower-case names restart at zero twice. RES_l to RES_t hold 0 to 8, and RES_w
     * to RES_y hold 0 to 2. So RES_l, RES_w and the upper-case RES_G are all 0, though each sits
     * in a different run.
     */
    public static final int RES_l = 0;
    public static final int RES_l0 = 2;
    public static final int RES_l1 = 25;
    public static final int RES_l3 = 1;
    public static final int RES_l4 = 1;
    public static final int RES_l5 = 7;
    public static final int RES_l6 = 9;
    public static final int RES_l7 = 21;
    public static final int RES_l8 = 29;
    public static final int RES_m = 1;
    public static final int RES_m0 = 3;
    public static final int RES_m1 = 26;
    public static final int RES_m3 = 2;
    public static final int RES_m4 = 2;
    public static final int RES_m5 = 8;
    public static final int RES_m7 = 22;
    public static final int RES_m8 = 30;
    public static final int RES_n = 2;
    public static final int RES_n0 = 4;
    public static final int RES_n1 = 27;
    public static final int RES_n3 = 3;
    public static final int RES_n5 = 9;
    public static final int RES_n7 = 23;
    public static final int RES_n8 = 31;
    public static final int RES_o = 3;
    public static final int RES_o0 = 5;
    public static final int RES_o1 = 28;
    public static final int RES_o3 = 4;
    public static final int RES_o4 = 0;
    public static final int RES_o5 = 10;
    public static final int RES_o6 = 2;
    public static final int RES_o7 = 24;
    public static final int RES_o8 = 32;
    public static final int RES_p = 4;
    public static final int RES_p0 = 6;
    public static final int RES_p1 = 29;
    public static final int RES_p3 = 6;
    public static final int RES_p4 = 1;
    public static final int RES_p5 = 11;
    public static final int RES_p6 = 3;
    public static final int RES_p7 = 25;
    public static final int RES_p8 = 33;
    public static final int RES_q = 5;
    public static final int RES_q0 = 7;
    public static final int RES_q1 = 30;
    public static final int RES_q3 = 7;
    public static final int RES_q4 = 2;
    public static final int RES_q5 = 12;
    public static final int RES_q6 = 4;
    public static final int RES_q7 = 26;
    public static final int RES_q8 = 34;
    public static final int RES_r = 6;
    public static final int RES_r0 = 8;
    public static final int RES_r1 = 31;
    public static final int RES_r3 = 8;
    public static final int RES_r5 = 13;
    public static final int RES_r6 = 5;
    public static final int RES_r8 = 35;
    public static final int RES_s = 7;
    public static final int RES_s0 = 9;
    public static final int RES_s1 = 32;
    public static final int RES_s3 = 9;
    public static final int RES_s5 = 14;
    public static final int RES_s6 = 6;
    /**
     * RES_s7 to RES_z7 count from 0 to 7, and RES_A7 to RES_C7 continue with 8 to 10. RES_D7 is 12
     * and RES_E7 is 14, so this run skips 11 and 13. The other runs ending in 7, RES_I7 to RES_Z7
     * and RES_a7 to RES_q7, restart lower and reuse those same numbers.
     */
    public static final int RES_s7 = 0;
    public static final int RES_s8 = 36;
    public static final int RES_t = 8;
    public static final int RES_t0 = 10;
    public static final int RES_t1 = 33;
    public static final int RES_t4 = 0;
    public static final int RES_t5 = 15;
    public static final int RES_t7 = 1;
    public static final int RES_t8 = 37;
    public static final int RES_u0 = 11;
    public static final int RES_u1 = 34;
    public static final int RES_u3 = 0;
    public static final int RES_u4 = 1;
    public static final int RES_u5 = 16;
    public static final int RES_u7 = 2;
    public static final int RES_u8 = 38;
    public static final int RES_v0 = 12;
    public static final int RES_v1 = 35;
    public static final int RES_v3 = 1;
    public static final int RES_v4 = 2;
    public static final int RES_v5 = 17;
    public static final int RES_v7 = 3;
    public static final int RES_v8 = 39;
    public static final int RES_w = 0;
    public static final int RES_w0 = 13;
    public static final int RES_w1 = 36;
    public static final int RES_w3 = 2;
    public static final int RES_w4 = 3;
    public static final int RES_w5 = 18;
    public static final int RES_w6 = 0;
    public static final int RES_w7 = 4;
    public static final int RES_w8 = 40;
    public static final int RES_x = 1;
    public static final int RES_x0 = 14;
    public static final int RES_x1 = 37;
    public static final int RES_x3 = 3;
    public static final int RES_x4 = 4;
    public static final int RES_x5 = 19;
    public static final int RES_x6 = 1;
    public static final int RES_x7 = 5;
    public static final int RES_x8 = 41;
    public static final int RES_y = 2;
    public static final int RES_y0 = 15;
    public static final int RES_y1 = 39;
    public static final int RES_y3 = 4;
    public static final int RES_y5 = 20;
    public static final int RES_y6 = 2;
    public static final int RES_y7 = 6;
    public static final int RES_y8 = 42;
    public static final int RES_z0 = 16;
    public static final int RES_z1 = 40;
    public static final int RES_z3 = 5;
    public static final int RES_z5 = 21;
    public static final int RES_z6 = 3;
    public static final int RES_z7 = 7;
    /**
     * The fields are declared in name order, not value order. RES_z8 at 43 is the last index field
     * of the block, while the largest index, 71, belongs to RES_Z8 further up. To find the highest
     * index in use, scan the values rather than read the last line.
     */
    public static final int RES_z8 = 43;

    // Attribute id sets
    public static final int[] IDS_a = {2130968648, 2130968655, 2130968656, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968993, 2130969013, 2130969014, 2130969046, 2130969189, 2130969197, 2130969203, 2130969204, 2130969208, 2130969229, 2130969252, 2130969376, 2130969519, 2130969597, 2130969605, 2130969606, 2130969768, 2130969772, 2130969907, 2130969921};
    /**
     * Each IDS_ field holds its own array, created once when ResourceIds is initialised. The first
     * read of any IDS_ field triggers that initialisation, which builds every array in declaration
     * order. The single value here is also the first element of IDS_y2, IDS_T1 and IDS_d5, so
     * index 0 reads 16842931 from all four arrays.
     */
    public static final int[] IDS_b = {16842931};
    public static final int[] IDS_c = {16843071};
    /**
     * IDS_d has length 0, and so does IDS_z. A loop over either runs zero times, and reading index
     * 0 or any other index throws ArrayIndexOutOfBoundsException. Every index constant is at least
     * 0, so none of them can read from these two arrays without that exception.
     */
    public static final int[] IDS_d = {};
    public static final int[] IDS_e = {2130968648, 2130968655, 2130968860, 2130969189, 2130969772, 2130969921};
    public static final int[] IDS_f = {2130969075, 2130969235};
    public static final int[] IDS_g = {16842994, 2130968725, 2130968728, 2130969365, 2130969366, 2130969515, 2130969695, 2130969703};
    /**
     * IDS_h and IDS_I6 list the same six values in the same order but are two distinct array
     * objects. IDS_h == IDS_I6 is false while java.util.Arrays.equals returns true, and writing an
     * element of one leaves the other unchanged.
     */
    public static final int[] IDS_h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] IDS_i = {16842960, 16843161};
    /**
     * 16843161 is the only element of IDS_J6, the second element of IDS_i and the first of IDS_j.
     * It is read at index 0 from IDS_J6 and IDS_j but at index 1 from IDS_i, so an index chosen
     * for one array does not carry over to another that holds the same value.
     */
    public static final int[] IDS_j = {16843161, 16843849, 16843850, 16843851};
    public static final int[] IDS_k = {16842964, 16843919, 16844096, 2130969046, 2130969076, 2130969354, 2130969355, 2130969356, 2130969757};
    public static final int[] IDS_u = {2130969748, 2130969749, 2130969753, 2130969754};
    public static final int[] IDS_v = {2130969350, 2130969351, 2130969352};
    public static final int[] IDS_z = {};
    public static final int[] IDS_A = {16843033, 2130969737, 2130969904, 2130969905};
    public static final int[] IDS_B = {16843074, 2130969895, 2130969896, 2130969897};
    public static final int[] IDS_C = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] IDS_D = {16842804, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646, 2130969027, 2130969028, 2130969029, 2130969030, 2130969032, 2130969033, 2130969034, 2130969035, 2130969050, 2130969129, 2130969167, 2130969176, 2130969279, 2130969358, 2130969814, 2130969869};
    /**
     * IDS_E lists its values in ascending order with the eight-digit ones first, and so do other
     * arrays such as IDS_K2, IDS_z4 and IDS_H7. Across all the arrays, values fall into two bands.
     * The eight-digit band runs from 16842752 to 16844359 and the ten-digit band from 2130968578
     * to 2130970007. Putting a new value at its ascending place keeps that pattern.
     */
    public static final int[] IDS_E = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968618, 2130968620, 2130968621, 2130968622, 2130968623, 2130968640, 2130968698, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968730, 2130968731, 2130968807, 2130968818, 2130968873, 2130968874, 2130968875, 2130968877, 2130968878, 2130968879, 2130968880, 2130968905, 2130968907, 2130968929, 2130968964, 2130969010, 2130969011, 2130969012, 2130969016, 2130969021, 2130969039, 2130969040, 2130969043, 2130969044, 2130969045, 2130969203, 2130969222, 2130969361, 2130969362, 2130969363, 2130969364, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969548, 2130969549, 2130969550, 2130969596, 2130969598, 2130969623, 2130969625, 2130969626, 2130969627, 2130969661, 2130969662, 2130969663, 2130969664, 2130969729, 2130969730, 2130969779, 2130969837, 2130969839, 2130969840, 2130969841, 2130969843, 2130969844, 2130969845, 2130969846, 2130969857, 2130969858, 2130969925, 2130969926, 2130969928, 2130969929, 2130969981, 2130969995, 2130969996, 2130969997, 2130969998, 2130969999, 2130970000, 2130970001, 2130970002, 2130970003, 2130970004};
    public static final int[] IDS_F = {2130968649, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130969205, 2130969206, 2130969432, 2130969525, 2130969528, 2130969979, 2130969980};
    public static final int[] IDS_c0 = {16843065, 2130969194, 2130969230, 2130969445, 2130969688, 2130969690, 2130969937, 2130969940, 2130969945};
    public static final int[] IDS_d0 = {2130968619, 2130968657, 2130969046, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969198, 2130969441, 2130969518, 2130969540, 2130969542, 2130969543, 2130969637};
    public static final int[] IDS_e0 = {16843072, 2130968939, 2130969246};
    public static final int[] IDS_i0 = {16843039, 16843040, 16843840, 2130968657, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968686, 2130968687, 2130968688, 2130968689, 2130969183, 2130969381, 2130969382, 2130969383, 2130969540, 2130969542, 2130969543, 2130969546, 2130969675, 2130969683, 2130969687};
    public static final int[] IDS_G0 = {2130968624};
    public static final int[] IDS_H0 = {2130969622, 2130969686};
    public static final int[] IDS_I0 = {16843071, 16843072, 2130968734, 2130968735, 2130968736, 2130968738, 2130968739, 2130968740, 2130968955, 2130968956, 2130968958, 2130968959, 2130968961};
    public static final int[] IDS_K0 = {16843016, 2130968804, 2130968805, 2130968806};
    public static final int[] IDS_L0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968810, 2130968811, 2130968815, 2130968816, 2130968819, 2130968820, 2130968821, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968834, 2130968835, 2130968836, 2130968838, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130969063, 2130969195, 2130969209, 2130969213, 2130969639, 2130969675, 2130969683, 2130969692, 2130969859, 2130969874};
    public static final int[] IDS_B1 = {2130968809, 2130968830, 2130968831, 2130968832, 2130969665, 2130969704, 2130969705};
    public static final int[] IDS_C1 = {2130969231, 2130969233, 2130969234};
    public static final int[] IDS_D1 = {2130968849, 2130968852};
    public static final int[] IDS_G1 = {2130968850, 2130969412, 2130969669};
    public static final int[] IDS_K1 = {2130968864, 2130968865, 2130968866, 2130968962, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969094, 2130969178, 2130969435, 2130969655, 2130969657, 2130969758, 2130969907, 2130969909, 2130969910, 2130969917, 2130969920, 2130969924};
    public static final int[] IDS_L1 = {2130969288, 2130969289};
    public static final int[] IDS_M1 = {16843173, 16843551, 16844359, 2130968625, 2130969275};
    public static final int[] IDS_N1 = {16843015, 2130968722, 2130968732, 2130968733};
    public static final int[] IDS_O1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968631, 2130968675, 2130968676, 2130968677, 2130968803, 2130968944, 2130968945, 2130969026, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969185, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969348, 2130969353, 2130969496, 2130969497, 2130969556, 2130969589, 2130969594, 2130969617, 2130969618, 2130969619, 2130969948, 2130969950, 2130969952, 2130969986};
    public static final int[] IDS_P1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968675, 2130968676, 2130968677, 2130968803, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968941, 2130968944, 2130968945, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969185, 2130969282, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969348, 2130969349, 2130969353};
    public static final int[] IDS_Q1 = {2130968947, 2130969593};
    /**
     * IDS_R1 begins like IDS_O1 but inserts 16843189 and 16843190 at indices 13 and 14. As a
     * result, 16843551, which is index 13 in IDS_O1, sits at index 15 here, and positions after
     * the insert do not line up between the two arrays. IDS_R1 also adds values IDS_O1 lacks, such
     * as 2130969009, and lacks some IDS_O1 holds, such as 2130969308.
     */
    public static final int[] IDS_R1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968631, 2130968675, 2130968676, 2130968677, 2130968803, 2130968940, 2130968944, 2130968945, 2130969009, 2130969026, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969185, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969332, 2130969333, 2130969334, 2130969335, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969348, 2130969353, 2130969496, 2130969497, 2130969556, 2130969589, 2130969594, 2130969619, 2130969950, 2130969952};
    public static final int[] IDS_S1 = {2130969274, 2130969756};
    public static final int[] IDS_T1 = {16842931, 2130969285, 2130969286, 2130969287, 2130969336, 2130969346, 2130969347};
    public static final int[] IDS_U1 = {2130968638, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968994, 2130968995, 2130968996, 2130969443};
    public static final int[] IDS_V1 = {2130968636, 2130968637, 2130968674, 2130968872, 2130969031, 2130969182, 2130969728, 2130969880};
    public static final int[] IDS_W1 = {2130969046};
    /**
     * 2130969046 is the single element of IDS_W1 and the second element of IDS_X1, so it sits at
     * index 0 in one and index 1 in the other. It also appears in IDS_a, IDS_k, IDS_d0, IDS_b2 and
     * other arrays, at yet other positions. In IDS_k, for example, it is index 3.
     */
    public static final int[] IDS_X1 = {2130968863, 2130969046, 2130969086, 2130969087, 2130969195, 2130969692, 2130969696};
    public static final int[] IDS_Y1 = {2130968678, 2130968679};
    public static final int[] IDS_b2 = {16842766, 2130968657, 2130968658, 2130968697, 2130969046, 2130969063, 2130969102, 2130969103, 2130969109, 2130969110, 2130969111, 2130969113, 2130969117, 2130969118, 2130969119, 2130969195, 2130969207, 2130969434, 2130969604, 2130969639, 2130969675, 2130969683, 2130969692, 2130969975};
    /**
     * IDS_c2 holds only 2130968678, which is also index 0 of IDS_Y1. IDS_Y1 adds 2130968679 at
     * index 1, so index 0 reads the same value from both arrays while index 1 exists only in
     * IDS_Y1.
     */
    public static final int[] IDS_c2 = {2130968678};
    public static final int[] IDS_e2 = {2130969263, 2130969359};
    public static final int[] IDS_f2 = {2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174};
    public static final int[] IDS_g2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969166, 2130969175, 2130969176, 2130969177, 2130969957};
    public static final int[] IDS_h2 = {16843017, 16843264, 2130969180};
    public static final int[] IDS_l2 = {16842755, 16842960, 16842961};
    /**
     * IDS_m2 is IDS_l2 without its middle value 16842960. So 16842961 is index 1 here but index 2
     * in IDS_l2, and index 2 is out of bounds for this two-element array.
     */
    public static final int[] IDS_m2 = {16842755, 16842961};
    public static final int[] IDS_n2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] IDS_o2 = {16843173, 16844052};
    public static final int[] IDS_p2 = {2130968627, 2130968690, 2130968716, 2130968963, 2130968984, 2130969223, 2130969224, 2130969225, 2130969226, 2130969538, 2130969642, 2130969643, 2130969644, 2130969988};
    /**
     * The seven values of IDS_q2 also appear, in the same order, inside IDS_i0, but shifted.
     * 2130969381 is index 0 here and index 14 there, and 2130969546 is index 6 here and index 20
     * there. Offsets that suit one of these arrays are therefore wrong for the other.
     */
    public static final int[] IDS_q2 = {2130969381, 2130969382, 2130969383, 2130969540, 2130969542, 2130969543, 2130969546};
    public static final int[] IDS_r2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968986, 2130969181, 2130969496, 2130969498, 2130969948, 2130969950, 2130969952};
    public static final int[] IDS_s2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968986, 2130969181, 2130969496, 2130969498, 2130969950, 2130969952, 2130969990, 2130969991, 2130969992, 2130969993, 2130969994};
    public static final int[] IDS_t2 = {2130968986, 2130969026, 2130969181, 2130969272, 2130969498, 2130969556, 2130969558, 2130969559, 2130969560, 2130969561, 2130969706, 2130969950};
    /**
     * IDS_s2 and IDS_u2 both have 21 elements and agree at indices 0 to 15, then diverge. Index 16
     * reads 2130969990 from IDS_s2 but 2130969989 from IDS_u2, and IDS_s2's last value,
     * 2130969994, does not occur in IDS_u2. IDS_r2 differs from both as early as index 1, where it
     * holds 16843552.
     */
    public static final int[] IDS_u2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968986, 2130969181, 2130969496, 2130969498, 2130969950, 2130969952, 2130969989, 2130969990, 2130969991, 2130969992, 2130969993};
    public static final int[] IDS_v2 = {2130969181, 2130969498, 2130969499, 2130969500, 2130969530, 2130969532, 2130969533, 2130969954, 2130969955, 2130969956, 2130969983, 2130969984, 2130969985};
    /**
     * IDS_w2 shares a long stretch of values from 2130969290 onward with IDS_O1, IDS_P1 and
     * IDS_R1, but it opens with fewer eight-digit values. So 2130969290 sits at index 16 here and
     * at index 55 in IDS_O1. An index into that stretch must be taken from the array actually
     * being read.
     */
    public static final int[] IDS_w2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968675, 2130968676, 2130968677, 2130968803, 2130968944, 2130968945, 2130969185, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969348, 2130969353, 2130969433, 2130969438, 2130969444, 2130969449};
    public static final int[] IDS_x2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969014, 2130969019, 2130969439, 2130969691};
    public static final int[] IDS_y2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] IDS_z2 = {2130969228, 2130969232};
    public static final int[] IDS_A2 = {16843436, 16843437};
    public static final int[] IDS_B2 = {2130968650, 2130968651, 2130968652, 2130968653};
    public static final int[] IDS_C2 = {2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389};
    public static final int[] IDS_D2 = {16843296, 16843916, 2130969699, 2130969700, 2130969701, 2130969702};
    public static final int[] IDS_K2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968657, 2130968658, 2130968972, 2130969046, 2130969208, 2130969210, 2130969211, 2130969212, 2130969214, 2130969215, 2130969639, 2130969675, 2130969683, 2130969759, 2130969760, 2130969923};
    public static final int[] IDS_f3 = {16842766, 2130968808, 2130969665, 2130969705};
    public static final int[] IDS_k3 = {16843277, 2130968997, 2130968998, 2130968999, 2130969000, 2130969524, 2130969624, 2130970005, 2130970006, 2130970007};
    public static final int[] IDS_t3 = {16843191, 16843192, 16843193, 16843194, 2130969244, 2130969256, 2130969257, 2130969264, 2130969265, 2130969269};
    public static final int[] IDS_E3 = {16843237, 2130968737, 2130968810, 2130968812, 2130968813, 2130968814, 2130968815, 2130969639, 2130969675, 2130969683, 2130969750, 2130969759, 2130969760};
    public static final int[] IDS_P3 = {16843015, 2130968722, 2130968724, 2130968726, 2130968727, 2130968732, 2130968802, 2130968817, 2130969064, 2130969071, 2130969977};
    public static final int[] IDS_a4 = {2130969751, 2130969752};
    public static final int[] IDS_b4 = {2130969015, 2130969017, 2130969018, 2130969020, 2130969280};
    public static final int[] IDS_c4 = {2130968732, 2130969977};
    /**
     * The two values of IDS_f4 also sit side by side, in the same order, inside IDS_L0, IDS_K2,
     * IDS_E3, IDS_m6, IDS_n6, IDS_v6, IDS_b2 and IDS_H7. In IDS_f4 they are at indices 0 and 1,
     * while in each larger array they occupy some other pair of adjacent positions.
     */
    public static final int[] IDS_f4 = {2130969675, 2130969683};
    public static final int[] IDS_i4 = {2130969883, 2130969884, 2130969885, 2130969941, 2130969942, 2130969943};
    public static final int[] IDS_j4 = {16843958, 16844159, 2130969358};
    /**
     * IDS_j4 and IDS_n4 differ only at index 0, which holds 16843958 in one and 16842804 in the
     * other. Indices 1 and 2 read 16844159 and 2130969358 from either array.
     */
    public static final int[] IDS_n4 = {16842804, 16844159, 2130969358};
    public static final int[] IDS_r4 = {2130968851, 2130969273};
    public static final int[] IDS_s4 = {2130969377, 2130969379, 2130969518, 2130969769, 2130969908};
    public static final int[] IDS_y4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * IDS_z4 contains five of IDS_y4's six values, each at a later index: 16842766 is at 1 rather
     * than 0, and 16843231 at 6 rather than 4. IDS_z4 does not contain 16843232, the last value of
     * IDS_y4, and holds 16843233 at index 7 instead.
     */
    public static final int[] IDS_z4 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968612, 2130968614, 2130968626, 2130968948, 2130969214, 2130969215, 2130969527, 2130969689, 2130969931};
    public static final int[] IDS_A4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969603, 2130969762};
    public static final int[] IDS_B4 = {2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455};
    public static final int[] IDS_C4 = {2130968628, 2130968631, 2130969026, 2130969495, 2130969497, 2130969556, 2130969617, 2130969618, 2130969619, 2130969950};
    public static final int[] IDS_D4 = {2130969531, 2130969534};
    public static final int[] IDS_E4 = {2130968634, 2130968985, 2130969282, 2130969456, 2130969496, 2130969693};
    public static final int[] IDS_F4 = {2130969002, 2130969283};
    public static final int[] IDS_G4 = {2130969811, 2130969812, 2130969813};
    public static final int[] IDS_H4 = {16843093, 16843097, 16843173, 2130969380, 2130969675};
    public static final int[] IDS_N4 = {2130968657, 2130969046, 2130969242, 2130969243, 2130969248, 2130969249, 2130969253, 2130969254, 2130969255, 2130969267, 2130969268, 2130969269, 2130969278, 2130969440};
    public static final int[] IDS_c5 = {2130969188, 2130969251, 2130969442, 2130969540, 2130969546};
    public static final int[] IDS_d5 = {16842931, 16842964, 16842973, 16843039, 2130968700, 2130969017, 2130969018, 2130969037, 2130969046, 2130969188, 2130969243, 2130969245, 2130969247, 2130969248, 2130969249, 2130969250, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969266, 2130969269, 2130969270, 2130969440, 2130969675, 2130969683, 2130969763, 2130969764, 2130969765, 2130969766, 2130969932};
    public static final int[] IDS_L5 = {2130968848, 2130969810};
    public static final int[] IDS_M5 = {2130968639, 2130969023, 2130969024, 2130969025, 2130969357, 2130969429, 2130969437, 2130969501, 2130969522, 2130969536, 2130969641, 2130969732, 2130969733, 2130969734, 2130969735, 2130969736, 2130969933, 2130969934, 2130969935};
    public static final int[] IDS_N5 = {16843126, 16843465, 2130969537};
    public static final int[] IDS_O5 = {2130969747};
    public static final int[] IDS_P5 = {16842972, 16843551, 2130969324, 2130969496, 2130969986};
    /**
     * 2130969412, the only value here, is also index 1 of IDS_G1.
     */
    public static final int[] IDS_Q5 = {2130969412};
    public static final int[] IDS_S5 = {2130969446, 2130969978};
    public static final int[] IDS_T5 = {2130969539, 2130969545};
    public static final int[] IDS_U5 = {16842948, 16842987, 16842993, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969284, 2130969638, 2130969727, 2130969738};
    public static final int[] IDS_V5 = {2130969237};
    public static final int[] IDS_X5 = {2130968685};
    public static final int[] IDS_Z5 = {16842804, 16843087, 16843088, 2130969003, 2130969005, 2130969046, 2130969179, 2130969196, 2130969518, 2130969759, 2130969760, 2130969906};
    public static final int[] IDS_a6 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968629, 2130968630, 2130968641, 2130968853, 2130968938, 2130969004, 2130969184, 2130969188, 2130969196, 2130969216, 2130969281, 2130969620, 2130969621, 2130969658, 2130969659, 2130969660, 2130969767, 2130969776, 2130969976, 2130969987};
    public static final int[] IDS_b6 = {2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977};
    /**
     * IDS_m6 holds 2130968955 to 2130968961 as seven consecutive entries at indices 0 to 6. IDS_I0
     * holds only five of them, leaving out 2130968957 and 2130968960, and starts them at index 8.
     * So 2130968958 is index 3 in IDS_m6 but index 10 in IDS_I0.
     */
    public static final int[] IDS_m6 = {2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130969675, 2130969683, 2130969759, 2130969760};
    public static final int[] IDS_n6 = {16843039, 16843040, 16843840, 2130968657, 2130968680, 2130968966, 2130969675, 2130969683};
    public static final int[] IDS_t6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969186, 2130969187, 2130969276, 2130969277, 2130969448, 2130969881, 2130969882, 2130969886, 2130969887, 2130969888, 2130969892, 2130969893, 2130969894, 2130969898, 2130969899, 2130969900, 2130969937, 2130969938, 2130969939, 2130969944};
    public static final int[] IDS_u6 = {2130969723, 2130969724, 2130969725};
    public static final int[] IDS_v6 = {16843039, 2130968613, 2130968632, 2130968654, 2130968657, 2130968658, 2130969046, 2130969430, 2130969675, 2130969683};
    public static final int[] IDS_G6 = {16842930, 16843126, 16843131, 16843362, 2130969597};
    public static final int[] IDS_H6 = {16842960, 2130968946};
    public static final int[] IDS_I6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] IDS_J6 = {16843161};
    public static final int[] IDS_K6 = {2130969006};
    public static final int[] IDS_L6 = {16843044, 16843045, 16843074, 2130969694, 2130969731, 2130969777, 2130969778, 2130969780, 2130969889, 2130969890, 2130969891, 2130969936, 2130969946, 2130969947};
    /**
     * 2130969977 is index 0 here, index 1 of IDS_c4 and index 10, the last, of IDS_P3. IDS_c4's
     * other value, 2130968732, is likewise index 0 there, index 2 of IDS_N1 and index 5 of IDS_P3.
     */
    public static final int[] IDS_M6 = {2130969977};
    public static final int[] IDS_O6 = {16842754, 16842994, 16843087};
    public static final int[] IDS_P6 = {2130969781, 2130969782, 2130969783, 2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969793, 2130969794, 2130969795, 2130969796, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801, 2130969802, 2130969804, 2130969805, 2130969807, 2130969808, 2130969809};
    public static final int[] IDS_r7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969167, 2130969176, 2130969814, 2130969869};
    public static final int[] IDS_F7 = {2130969864};
    /**
     * IDS_H7 has 72 elements, at indices 0 to 71. It is therefore long enough for every index
     * constant in the file, including RES_Z8 at 71, which would read its last value, 2130969775.
     * Inserting or removing a value here shifts every later position by one.
     */
    public static final int[] IDS_H7 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969072, 2130969073, 2130969077, 2130969190, 2130969191, 2130969192, 2130969193, 2130969199, 2130969200, 2130969201, 2130969202, 2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969590, 2130969591, 2130969592, 2130969600, 2130969601, 2130969602, 2130969675, 2130969683, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746, 2130969773, 2130969774, 2130969775};
    /**
     * 16842804 opens IDS_a9 and also IDS_C, IDS_D, IDS_L0, IDS_n4, IDS_Z5, IDS_a6 and IDS_f9, so
     * index 0 reads that same value from each of these arrays.
     */
    public static final int[] IDS_a9 = {16842804, 2130969061, 2130969062};
    public static final int[] IDS_e9 = {16842927, 16843072, 2130968723, 2130968861, 2130968862, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130969376, 2130969378, 2130969431, 2130969440, 2130969516, 2130969517, 2130969597, 2130969768, 2130969770, 2130969771, 2130969907, 2130969911, 2130969912, 2130969913, 2130969914, 2130969915, 2130969916, 2130969918, 2130969919};
    public static final int[] IDS_f9 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968657};
    public static final int[] IDS_g9 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969948};
    public static final int[] IDS_h9 = {16842960, 2130968647, 2130968942, 2130968943, 2130969041, 2130969283, 2130969493, 2130969556, 2130969739, 2130969949, 2130969951};
    public static final int[] IDS_i9 = {2130968946, 2130969633, 2130969634, 2130969635, 2130969636};
    public static final int[] IDS_j9 = {16842752, 16842970, 2130969541, 2130969544, 2130969879};
    public static final int[] IDS_k9 = {16842964, 2130968657, 2130968658};
    /**
     * 16842948 is index 0 of IDS_O1, IDS_P1, IDS_R1, IDS_w2 and IDS_U5, and index 1 of IDS_x2.
     */
    public static final int[] IDS_l9 = {16842948};
    /**
     * IDS_m9 is the last field of the class. Its values 16842994 and 16842995 are consecutive
     * numbers at indices 1 and 2. 16842994 is also index 0 of IDS_g and index 1 of IDS_O6, and
     * 16842960 at index 0 here also opens IDS_i, IDS_y4's second slot aside.
     */
    public static final int[] IDS_m9 = {16842960, 16842994, 16842995};
}
