package com.solvevio.network

/**
 * Reply body of calls whose data part carries nothing the caller reads.
 */
class EmptyData
