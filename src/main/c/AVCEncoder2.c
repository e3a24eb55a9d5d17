/* Stand-in for libAVCEncoder2, the encoder build H264Encoder loads on CPUs without NEON: the same code. */
#include "AVCEncoder.c"
