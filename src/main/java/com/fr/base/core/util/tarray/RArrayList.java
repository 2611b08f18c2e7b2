/*
 * Provides the block steps of an RSA encoding. byteToBlocchi splits bytes into blocks, encodeRSA
 * turns each marked block into a BigInteger by modPow, decodeRSA inverts that with the other
 * exponent, and blocchiToByte joins the decoded blocks. A block comes back intact only while the
 * marked block, read as a number, is below n.
 */
package com.fr.base.core.util.tarray;

import java.math.BigInteger;

/**
 * RSA分块编码用到的数组操作: 把字节切成块, 用模数和指数对每块做模幂运算, 再把块拼回字节.
 * 每块在编码前加上一个值为1的前导字节, 使块开头的0字节在解码后得以保留.
 */
public class RArrayList {
    private RArrayList() {
    }

    /**
     * 把bytes按blockSize切成块, 最后一块可以较短. 空数组得到0块.
     */
    public static byte[][] byteToBlocchi(byte[] bytes, int blockSize) {
        if (bytes == null) {
            return new byte[0][];
        }
        // Ceiling division, with blockSize expected to be positive: 10 bytes in blocks of 4 give
        // count 3, with lengths 4, 4 and 2.
        int count = (bytes.length + blockSize - 1) / blockSize;
        byte[][] blocks = new byte[count][];
        for (int i = 0; i < count; i++) {
            int start = i * blockSize;
            int len = Math.min(blockSize, bytes.length - start);
            blocks[i] = new byte[len];
            System.arraycopy(bytes, start, blocks[i], 0, len);
        }
        return blocks;
    }

    /**
     * 把各块依次拼接成一个字节数组.
     */
    public static byte[] blocchiToByte(byte[][] blocks) {
        int total = 0;
        for (int i = 0; i < blocks.length; i++) {
            total += blocks[i].length;
        }
        byte[] res = new byte[total];
        int pos = 0;
        for (int i = 0; i < blocks.length; i++) {
            System.arraycopy(blocks[i], 0, res, pos, blocks[i].length);
            pos += blocks[i].length;
        }
        return res;
    }

    /**
     * 对每一块计算 (1||块)^e mod n.
     */
    public static BigInteger[] encodeRSA(byte[][] blocks, BigInteger n, BigInteger e) {
        BigInteger[] res = new BigInteger[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            byte[] marked = new byte[blocks[i].length + 1];
            marked[0] = 1;
            System.arraycopy(blocks[i], 0, marked, 1, blocks[i].length);
            // Sign 1 reads the bytes as a positive number, and the leading 1 keeps the zeros:
            // block {0, 5} becomes {1, 0, 5}, which is 65541, while {0, 5} alone would be 5 and
            // lose its first byte.
            res[i] = new BigInteger(1, marked).modPow(e, n);
        }
        return res;
    }

    /**
     * 对每个数计算 c^d mod n, 去掉前导的1字节, 得到原来的块.
     */
    public static byte[][] decodeRSA(BigInteger[] codes, BigInteger n, BigInteger d) {
        byte[][] res = new byte[codes.length][];
        for (int i = 0; i < codes.length; i++) {
            byte[] marked = codes[i].modPow(d, n).toByteArray();
            // toByteArray可能带一个符号用的0字节, 跳过它和前导的1字节
            int start = 0;
            while (start < marked.length && marked[start] == 0) {
                start++;
            }
            // This skips the marker byte. For the 65541 example, the bytes {1, 0, 5} give back the
            // block {0, 5}. A result of zero, whose bytes are {0}, gives an empty block.
            start++;
            int len = Math.max(marked.length - start, 0);
            res[i] = new byte[len];
            if (len > 0) {
                System.arraycopy(marked, start, res[i], 0, len);
            }
        }
        return res;
    }
}
